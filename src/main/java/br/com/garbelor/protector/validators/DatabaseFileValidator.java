/*
 * Checks that an existing encrypted database archive is genuine. It unpacks the archive into the
 * signature temp directory with the password, then verifies the contained database against its
 * signature with the public key. A file that fails either step is deleted.
 */
package br.com.garbelor.protector.validators;

import br.com.garbelor.common.ProtectorHelper;
import br.com.garbelor.protector.android.IApplicationContext;
import br.com.garbelor.protector.databaseupdate.exception.UserStoppedUpdateException;
import br.com.garbelor.protector.databaseupdate.processors.IComponent;
import br.com.garbelor.protector.databaseupdate.processors.SignatureVerifier;
import br.com.garbelor.protector.utils.FileUtils;

import java.io.File;
import java.security.PublicKey;

public final class DatabaseFileValidator implements IValidatorFileAlreadyExists
{
	private IApplicationContext context;
	private PublicKey publicKey;
	private String password;
	private File file;

	public DatabaseFileValidator(IApplicationContext context, File file, String password, PublicKey publicKey)
	{
		this.context = context;
		this.file = file;
		this.password = password;
		this.publicKey = publicKey;
	}

	@Override
	public final boolean validate() throws UserStoppedUpdateException, Exception
	{
		boolean result = false;
		// A missing file returns false without touching anything.
		if (this.file.exists())
		{
			File tmpDir = FileUtils.getSignatureTmpDir(this.context);
			// For a file named x.zip the archive is unpacked into signatureTmp/decompressed_x.zip,
			// and the database and signature are expected there as x.zip.db and x.zip.sig.
			File dbDir = new File(tmpDir + "/decompressed_" + this.file.getName());
			IComponent zip = ProtectorHelper.createZipComponent(null, this.file, dbDir, this.password);
			if (!zip.run())
			{
				result = false;
			}
			else
			{
				File db = new File(dbDir + "/" + this.file.getName() + ".db");
				File signature = new File(dbDir + "/" + this.file.getName() + ".sig");
				SignatureVerifier sig = new SignatureVerifier(null, db, this.publicKey, signature);
				result = sig.run();
			}
			// A rejected file that cannot be deleted raises an exception instead of returning
			// false.
			if (!result && !this.file.delete())
			{
				throw new Exception("Error to delete file " + this.file.getAbsolutePath());
			}
		}
		return result;
	}
}

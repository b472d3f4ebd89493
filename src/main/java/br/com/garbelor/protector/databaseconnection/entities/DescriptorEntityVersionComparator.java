/*
 * Orders descriptors by ascending version using Integer's natural ordering.
 */
package br.com.garbelor.protector.databaseconnection.entities;

import java.util.Comparator;

public class DescriptorEntityVersionComparator implements Comparator<DescriptorEntity> {
	@Override
	public int compare(DescriptorEntity descriptor1, DescriptorEntity descriptor2) {
		// A null version on either side throws NullPointerException.
		return descriptor1.getVersion().compareTo(descriptor2.getVersion());
	}
}

/*
 * Sorts sessions newest first: the arguments are swapped in Long.compare, and a missing date
 * counts as zero, so such sessions go last.
 */
package com.jh.contact.util;

import com.jh.contact.domain.NewlyContactsDto;

import java.util.Comparator;

/**
 * Orders sessions newest first.
 */
public class SessionsComparator implements Comparator<NewlyContactsDto> {
	@Override
	public int compare(NewlyContactsDto a, NewlyContactsDto b) {
		long left = a.getDate() == null ? 0 : a.getDate().getTime();
		long right = b.getDate() == null ? 0 : b.getDate().getTime();
		return Long.compare(right, left);
	}
}

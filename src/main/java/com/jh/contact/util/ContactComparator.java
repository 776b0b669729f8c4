/*
 * Sorts contacts by name with a collator for the Chinese locale; a missing name compares as an
 * empty string instead of failing.
 */
package com.jh.contact.util;

import com.jh.contact.domain.ContactDTO;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders contacts by name as Chinese readers expect.
 */
public class ContactComparator implements Comparator<ContactDTO> {
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(ContactDTO a, ContactDTO b) {
		return collator.compare(a.getName() == null ? "" : a.getName(), b.getName() == null ? "" : b.getName());
	}
}

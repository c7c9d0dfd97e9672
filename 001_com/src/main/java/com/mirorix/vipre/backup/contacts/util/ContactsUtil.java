/*
 * Holds static helpers that clean up and seed the device's people records through a
 * ContactsRestorer. cleanupAndMergeDuplicateContacts2 collects the distinct findCutoffTime values
 * of all people and works through each value in turn. For each value it first deletes equal copies
 * via deleteDuplicatePeople2, then queries again and merges whatever remains into one new person
 * before deleting the originals. mergeSampleContacts parses a built-in JSON array of sample people
 * and hands it to the restorer. Every failure is logged and swallowed, so callers never see an
 * exception.
 */
package com.mirorix.vipre.backup.contacts.util;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.mirorix.vipre.backup.contacts.ContactsHelper.ContactsRestorer;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Contact;
import com.mirorix.vipre.backup.contacts.ContactsHelper.model.Person;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * Final and holding only static methods, so it is used without creating an instance.
 */
final public class ContactsUtil {

	/**
	 * The fully qualified class name serves as the log tag for every message here.
	 */
	private static final String TAG = "com.mirorix.vipre.backup.contacts.util.ContactsUtil";

	/**
	 * Deletes every person in {@code personList} that equals {@code pinned}.
	 */
	public static void deleteDuplicatePeople2(final Context context, final ContactsRestorer restorer,
	        final Person pinned, final List<Person> personList) {

		// pinned is dereferenced for logging before the loop, so a null pinned throws even when
		// personList is empty.
		Log.d(TAG, "deleteDuplicatePeople() - pinned: " + pinned.toJsonString());

		for (final Person search : personList) {
			Log.d(TAG, "deleteDuplicatePeople() - search: " + search.toJsonString());

			// Person.equals alone decides what counts as a duplicate. The loop does not stop at
			// the first match, so every equal entry in the list is deleted.
			if (pinned.equals(search)) {

				try {
					Log.d(TAG, "deleteDuplicatePeople() - delete: " + search.toJsonString());
					// The deletion goes through the restorer. The loop never modifies personList
					// itself, so iterating it here does not conflict with the delete.
					restorer.deletePerson(search);
				}
				catch (final RemoteException e) {
					// A failed delete is only logged. The loop then goes on to check the remaining
					// people.
					Log.d(TAG, "cleanupAndMergeDuplicateContacts() - exception: ", e);
				}
				catch (final OperationApplicationException e) {
					Log.d(TAG, "cleanupAndMergeDuplicateContacts() - exception: ", e);
				}
			}
		}
	}

	/**
	 * Removes identical duplicates per name, then merges the remaining people
	 * sharing a name into a single person and deletes the originals.
	 */
	public static void cleanupAndMergeDuplicateContacts2(final Context context) {

		// A fresh restorer is created for each call and shared by every query, delete and merge
		// below.
		final ContactsRestorer restorer = new ContactsRestorer(context);
		final List<Person> persons = restorer.getPersonList();

		// A LinkedList keeps the values in first-seen order. The contains check below skips values
		// already added, so each distinct value is processed once, at the cost of a linear scan
		// per person.
		final List<String> nameList = new LinkedList<String>();

		for (final Person p : persons) {

			if (!nameList.contains(p.findCutoffTime())) {
				nameList.add(p.findCutoffTime());
			}
		}

		for (final String name : nameList) {

			// The restorer is queried again for each value rather than filtering the persons list
			// already loaded above.
			final List<Person> duplicate = restorer.findPersonsByName(name);

			for (final Person p : duplicate) {
				// Every candidate is loaded before the pairwise comparison below, so equals runs
				// on the loaded objects.
				p.load(context);
			}

			final int size = duplicate.size();

			// Compares each person only with those after it. For example, with three people, index
			// 0 is checked against indices 1 and 2, index 1 against index 2, and index 2 against
			// nothing.
			for (int idx = 0; idx < size; ++idx) {
				final Person pinned = duplicate.get(idx);
				// subList is a view of the range idx+1 to size in duplicate, not a copy.
				final List<Person> search = duplicate.subList(idx + 1, size);

				// Skips the final index, whose tail is empty, so no empty list is passed down.
				if (!search.isEmpty()) {
					deleteDuplicatePeople2(context, restorer, pinned, search);
				}
			}

			// The query is repeated so that the people deleted above are reflected before deciding
			// whether a merge is needed.
			final List<Person> duplicate2 = restorer.findPersonsByName(name);

			// With zero or one person left for this value there is nothing to merge, and the value
			// is skipped.
			if (duplicate2.size() > 1) {

				// A new person is built from the shared value to collect the union of everyone's
				// contacts. It is written to storage only through mergePerson below.
				final Person p = Person.create(-1L, name, "", 1);

				try {
					for (final Person p2 : duplicate2) {
						// duplicate2 holds new objects from the second query, so each must be
						// loaded again before its contacts are read.
						p2.load(context);

						for (final Contact c : p2.getContacts()) {

							// Contacts that are already present according to Contact equality are
							// added only once, so identical contacts from several people collapse
							// into one.
							if (!p.getContacts().contains(c)) {
								p.addContact(c);
							}
						}
					}

					// The originals are deleted only when mergePerson returns non-null. A null
					// result leaves all of them untouched.
					if (restorer.mergePerson(p) != null) {

						for (final Person p2 : duplicate2) {
							// If one delete throws, the catch below ends this value's work. People
							// not yet deleted then remain alongside the merged person.
							restorer.deletePerson(p2);
						}
					}
				}
				catch (final RemoteException e) {
					// A failure here abandons only the current value. The outer loop continues
					// with the next one.
					Log.d(TAG, "cleanupAndMergeDuplicateContacts() - exception: ", e);
				}
				catch (final OperationApplicationException e) {
					Log.d(TAG, "cleanupAndMergeDuplicateContacts() - exception: ", e);
				}
			}
		}
	}

	/**
	 * Returns the number reported by restorePersons for the sample data, or 0 if anything fails
	 * before that call completes.
	 */
	public static int mergeSampleContacts(final Context context) {
		int count = 0;

		try {
			// The literal is a JSON array in which every element has a "person" object with
			// display name, lookup key, contact id, flags, a vCard text and a "contacts" array of
			// nicknames, phone numbers, notes, group memberships and name. Every element carries
			// the same display name.
			final String json = "[{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577ic12bb430d15dcf5\",\"contact_id\":307," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":683,\"label_type\":0,\"label\":\"Custom\",\"name\":\"foo\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":37621}]," +
					"\"notes\":[{\"identifier\":682,\"note\":\"hello world\"}],\"identifier\":306," +
					"\"group_memberships\":[{\"group_row_id\":7,\"identifier\":685}],\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":681}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i4b8b76058856a72b\",\"contact_id\":477," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":1879,\"label_type\":0,\"label\":\"Custom\",\"name\":\"bar\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":37687}]," +
					"\"notes\":[{\"identifier\":1878,\"note\":\"\"}],\"identifier\":475,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":1877}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i64a9dab289be3d85\",\"contact_id\":494," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":2089,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":37714}]," +
					"\"notes\":[{\"identifier\":2088,\"note\":\"\"}],\"identifier\":510,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":2087}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i5db182918999593a\",\"contact_id\":570," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":2443,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":37755}," +
					"{\"number\":\"+1 727 5551234\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":false,\"identifier\":37755}]," +
					"\"notes\":[{\"identifier\":2442,\"note\":\"\"}],\"identifier\":569,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":2441}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i5afcdd9508851cfd\",\"contact_id\":790," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":3685,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":37856}]," +
					"\"notes\":[{\"identifier\":3684,\"note\":\"\"}],\"identifier\":776,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":3683}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i5137e80c0f98367d\",\"contact_id\":974," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":4933,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":37966}]," +
					"\"notes\":[{\"identifier\":4932,\"note\":\"\"}],\"identifier\":984,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":4931}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i212ad4078c6f45b6\",\"contact_id\":1078," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":5515,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":38016}]," +
					"\"notes\":[{\"identifier\":5514,\"note\":\"\"}],\"identifier\":1081,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":5513}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i51da7c360fdec0e0\",\"contact_id\":1172," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":6061,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":38048}]," +
					"\"notes\":[{\"identifier\":6060,\"note\":\"\"}],\"identifier\":1172,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":6059}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i7c3497310b19378c\",\"contact_id\":1400," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":7423,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":38119}]," +
					"\"notes\":[{\"identifier\":7422,\"note\":\"\"}],\"identifier\":1399,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":7421}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i5f6312c38c70471a\",\"contact_id\":1414," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":7573,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":38130}]," +
					"\"notes\":[{\"identifier\":7572,\"note\":\"\"}],\"identifier\":1424,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":7571}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i6622f31b8d94c8f8\",\"contact_id\":1530," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":8209,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":38160}]," +
					"\"notes\":[{\"identifier\":8208,\"note\":\"\"}],\"identifier\":1530,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":8207}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i381f4d5e09939400\",\"contact_id\":1584," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":8575,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":38189}]," +
					"\"notes\":[{\"identifier\":8574,\"note\":\"\"}],\"identifier\":1591,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":8573}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i508355358e5f5838\",\"contact_id\":1768," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":9565,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":38259}]," +
					"\"notes\":[{\"identifier\":9564,\"note\":\"\"}],\"identifier\":1756,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":9563}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i6964e1790c72e12f\",\"contact_id\":1904," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":10430,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":38320}]," +
					"\"notes\":[{\"identifier\":10429,\"note\":\"\"}],\"identifier\":1900,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":10428}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i43536154899c45f6\",\"contact_id\":2104," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":11675,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":38392}]," +
					"\"notes\":[{\"identifier\":11674,\"note\":\"\"}],\"identifier\":2107,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":11673}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"577i3329d21e8db8acad\",\"contact_id\":2191," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;VOICE;PREF:+1-727-555-4464\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"nicknames\":[{\"identifier\":12244,\"label_type\":0,\"label\":\"Custom\"}]," +
					"\"phone_numbers\":[{\"number\":\"+1 407 555 0142\",\"label_type\":7,\"label\":\"Other\",\"is_primary\":true,\"identifier\":38494}]," +
					"\"notes\":[{\"identifier\":12243,\"note\":\"\"}],\"identifier\":2201,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":12242}}]}}," +
					"{\"person\":{\"display_name\":\"Pooh Bear\",\"lookup_key\":\"239i19\",\"contact_id\":39429," +
					"\"starred\":0,\"send_to_voicemail\":0,\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\nN:;Pooh Bear;;;\\r\\nFN:Pooh Bear\\r\\nTEL;CELL;PREF:407-555-0142\\r\\nEND:VCARD\\r\\n\"," +
					"\"contacts\":[{\"identifier\":39419,\"name\":{\"given_name\":\"Pooh Bear\",\"identifier\":94894}," +
					"\"phone_numbers\":[{\"number\":\"4075550142\",\"label_type\":2,\"label\":\"Mobile\",\"is_primary\":true,\"identifier\":94895}]}]}}]";

			// Parsing the literal throws JSONException if it is malformed. The broad catch below
			// handles that case too.
			final JSONArray array = new JSONArray(json);
			final ContactsRestorer restorer = new ContactsRestorer(context);
			// Keeps the people in array order for the restore call.
			final List<Person> personList = new LinkedList();

			for (int i = 0; i < array.length(); i++) {
				// Each element is converted by Person.fromJson, which receives the context along
				// with the element.
				final Person person = Person.fromJson(context, array.getJSONObject(i));
				personList.add(person);
			}

			// count is assigned only here, so any exception thrown earlier leaves it at 0.
			count = restorer.restorePersons(personList);
		}
		catch (final Exception e) {
			Log.d(TAG, "cleanupAndMergeDuplicateContacts() - exception: ", e);
		}

		return count;
	}
}

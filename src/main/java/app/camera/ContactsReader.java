/*
 * Reads the device's contact data through the ContentResolver and turns it into LabeledItem
 * entries keyed by email address or phone number. collectContacts walks the Data table sorted by
 * contact id. It gathers a contact's name, phones, emails and photo URI until the id changes, then
 * hands that group to addEntries, which fills the caller's map. getPhotoUri checks, once per
 * contact, whether a photo can actually be queried. ContactsLoadTask calls collectContacts from
 * its background thread.
 */
package app.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.model.LabeledItem;

public class ContactsReader {
    public Activity activity;

    public ContactsReader(Activity activity){
        this.activity = activity;
    }

    // Maps contact field names to their data columns or mime types
    public static final Map<String, String> columnMap;

    static {
        // Filled once when the class loads. Several keys share one column; for example, name and
        // name.formatted both map to StructuredName DATA1. birthday and photos.value map to mime
        // types instead of columns.
        columnMap = new HashMap<>();
        columnMap.put("id", ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        columnMap.put("displayName", ContactsContract.Contacts.DISPLAY_NAME);

        columnMap.put("name", ContactsContract.CommonDataKinds.StructuredName.DATA1);
        columnMap.put("name.formatted", ContactsContract.CommonDataKinds.StructuredName.DATA1);
        columnMap.put("name.familyName", ContactsContract.CommonDataKinds.StructuredName.DATA3);
        columnMap.put("name.givenName", ContactsContract.CommonDataKinds.StructuredName.DATA2);
        columnMap.put("name.middleName", ContactsContract.CommonDataKinds.StructuredName.DATA5);
        columnMap.put("name.honorificPrefix", ContactsContract.CommonDataKinds.StructuredName.DATA4);
        columnMap.put("name.honorificSuffix", ContactsContract.CommonDataKinds.StructuredName.DATA6);

        columnMap.put("nickname", ContactsContract.CommonDataKinds.Nickname.DATA1);
        columnMap.put("phoneNumbers", ContactsContract.CommonDataKinds.Phone.DATA1);
        columnMap.put("phoneNumbers.value", ContactsContract.CommonDataKinds.Phone.DATA1);
        columnMap.put("emails", ContactsContract.CommonDataKinds.Email.ADDRESS);
        columnMap.put("emails.value", ContactsContract.CommonDataKinds.Email.ADDRESS);
        columnMap.put("addresses", ContactsContract.CommonDataKinds.StructuredPostal.DATA1);
        columnMap.put("addresses.formatted", ContactsContract.CommonDataKinds.StructuredPostal.DATA1);
        columnMap.put("addresses.streetAddress", ContactsContract.CommonDataKinds.StructuredPostal.DATA4);
        columnMap.put("addresses.locality", ContactsContract.CommonDataKinds.StructuredPostal.DATA7); // city
        columnMap.put("addresses.region", ContactsContract.CommonDataKinds.StructuredPostal.DATA8); // State
        columnMap.put("addresses.postalCode", ContactsContract.CommonDataKinds.StructuredPostal.DATA9);
        columnMap.put("addresses.country", ContactsContract.CommonDataKinds.StructuredPostal.DATA10);
        columnMap.put("ims", ContactsContract.CommonDataKinds.Im.DATA1);
        columnMap.put("ims.value", ContactsContract.CommonDataKinds.Im.DATA1);
        columnMap.put("organizations", ContactsContract.CommonDataKinds.Organization.DATA1);
        columnMap.put("organizations.name", ContactsContract.CommonDataKinds.Organization.DATA1);
        columnMap.put("organizations.department", ContactsContract.CommonDataKinds.Organization.DATA5);
        columnMap.put("organizations.title", ContactsContract.CommonDataKinds.Organization.DATA4);

        columnMap.put("birthday", ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        columnMap.put("note", ContactsContract.CommonDataKinds.Note.NOTE);
        // primary photo
        columnMap.put("photos.value", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        columnMap.put("urls", ContactsContract.CommonDataKinds.Website.DATA1);
        columnMap.put("urls.value", ContactsContract.CommonDataKinds.Website.DATA1);
    }

    /**
     * Adds entries to outMap and never removes or replaces any. A key already present, from an
     * earlier contact or an earlier call, keeps its first item.
     */
    public void collectContacts(HashMap<String, LabeledItem> outMap) {

        JSONArray columns = new JSONArray();
        boolean wildcard;

        if (columns.length() == 1) {
            try {
                String firstColumn = columns.getString(0);
                if ("*".equals(firstColumn)) {
                    wildcard = true;
                } else {
                    wildcard = false;
                }
            } catch (JSONException e) {
                wildcard = false;
            }
        } else {
            wildcard = false;
        }


        String selection;
        String[] selectionArgs;

        // LIKE with the pattern "%" matches any non-null display name, so this selection keeps
        // every named row.
        selection = "(" + ContactsContract.Data.DISPLAY_NAME + " LIKE ? )";
        selectionArgs = wildcard ? new String[]{"%"} : new String[]{"%"};

        HashSet<String> ids = new HashSet<>();
        Cursor cursor;

        // needs READ_CONTACTS permission
        ContentResolver cr = activity.getContentResolver();
        cursor = cr.query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                selection,
                selectionArgs,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC");

        // The column index is looked up only once, on the first row, and reused for the rest.
        int idColumnIndex = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (idColumnIndex < 0) {
                    idColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                }
                ids.add(cursor.getString(idColumnIndex));
            }
            cursor.close();
        }

        // The second pass reads every Data row that has a contact id, sorted ascending by that id.
        // Sorting keeps each contact's rows together, which the id-change check below relies on.
        selection = "(" +
                ContactsContract.Data.CONTACT_ID +
                " LIKE ? )";
        selectionArgs = new String[]{"%"};

        // Only four columns are fetched: contact id, row id, mime type, and DATA1, which holds the
        // value for each kind of row.
        Set<String> projection = new HashSet<>();
        projection.add(ContactsContract.Data.CONTACT_ID);
        projection.add(ContactsContract.Data.MIMETYPE);
        projection.add(ContactsContract.Data.DATA1);
        projection.add(ContactsContract.Data._ID);

        cursor = cr.query(
                ContactsContract.Data.CONTENT_URI,
                projection.toArray(new String[0]),
                selection.toString(),
                selectionArgs,
                ContactsContract.Data.CONTACT_ID + " ASC");

        if (cursor != null) {
            String contactName = null;
            String id = "";
            ArrayList<String> emails = new ArrayList<>();
            ArrayList<String> phones = new ArrayList<>();

            // nameIndex and phoneNumberIndex are the MIMETYPE and DATA1 columns. DATA1 holds the
            // display name on a structured-name row, the number on a phone row and the address on
            // an email row.
            int contactIDIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int nameIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
            int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.Data.DATA1);
            String photoUri = null;
            boolean showNewContact = true;

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        String newID = cursor.getString(contactIDIndex);
                        try {
                            // On the first row there is no previous contact to flush, so id takes
                            // that row's id and the comparison below does not fire.
                            if (cursor.getPosition() == 0) {
                                id = newID;
                            }
                            // For example, with rows for contact ids 5, 5 and 7, the third row
                            // triggers this branch. Contact 5's name, phones, emails and photo go
                            // to addEntries before the buffers are reset for contact 7.
                            if (!id.equals(newID)) {
                                // new contact, first persist old data and reinitialize existing
                                addEntries(outMap, contactName, phones, emails, photoUri);

                                phones.clear();
                                emails.clear();
                                contactName = null;
                                photoUri = null;
                                showNewContact = true;
                            }

                            if (showNewContact) {
                                showNewContact = false;
                            }

                            String mimetype = cursor.getString(nameIndex);

                            // Only the first structured-name row of a contact sets its name; later
                            // name rows are ignored.
                            if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) && contactName == null) {
                                contactName = cursor.getString(phoneNumberIndex);
                            }

                            // Phone.DATA1 is the same DATA1 column, so a missing column is the
                            // only case getColumnIndexOrThrow rejects. In that case the number is
                            // skipped.
                            if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {

                                String phoneNumber = null;

                                try {
                                    phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA1));
                                } catch (IllegalArgumentException e) {
                                    e.getMessage();
                                } catch (Exception e) {
                                    e.getMessage();
                                }

                                if (phoneNumber != null) phones.add(phoneNumber);
                            } else if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {

                                String email = null;

                                try {
                                    // The column is looked up through Phone.DATA1, which is the
                                    // same DATA1 column that holds the address on email rows.
                                    email = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA1));
                                } catch (IllegalArgumentException e) {
                                    e.getMessage();
                                }

                                if (email != null) emails.add(email);
                            } else if (mimetype.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE) && photoUri == null) {
                                // The photo is looked up at most once per contact, on its first
                                // photo row. A failed lookup leaves null, so a later photo row
                                // tries again.
                                photoUri = getPhotoUri(newID);
                            }
                        } finally {
                            // the current contact id is kept even when handling the row fails
                            id = newID;
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
                // The last contact is never followed by an id change inside the loop, so it is
                // flushed here.
                addEntries(outMap, contactName, phones, emails, photoUri);
            }
            cursor.close();
            if (!cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Adds one LabeledItem per email and one per phone, keyed by that value, and labels each with
     * the contact's name, which may be null. Emails are stored as they are. Phone numbers are
     * normalized and filtered first.
     */
    public final void addEntries(HashMap<String, LabeledItem> outMap, String contactName, ArrayList<String> phones, ArrayList<String> emails, String photoUri) {
        for (int emailsCounter = 0; emailsCounter < emails.size(); emailsCounter++){
            String emailsItem = emails.get(emailsCounter);
            if (outMap.get(emailsItem) == null){
                LabeledItem newEmailsItem = new LabeledItem(contactName, emailsItem,null, null, photoUri);
                outMap.put(emailsItem, newEmailsItem);
            }
        }
        for (int i = 0; i < phones.size(); i++){
            String phone = phones.get(i);
            // Whitespace is stripped before the duplicate check, so "12 34 56" and "123456" share
            // one key. A number that no longer matches Patterns.PHONE is dropped.
            phone = phone.replaceAll("\\s+","");
            if (outMap.get(phone) == null && Patterns.PHONE.matcher(phone).matches()){
                LabeledItem newPhonesItem = new LabeledItem(contactName, null, phone, null, photoUri);
                outMap.put(phone, newPhonesItem);
            }
        }
    }

    /**
     * Builds the contacts/<id>/photo URI and returns it as a string only when querying it yields
     * at least one row. A null cursor or empty result returns null. A non-numeric id makes
     * Long.valueOf throw NumberFormatException, an IllegalArgumentException, which is caught
     * before photoUri is set, so null is returned.
     */
    public final String getPhotoUri(String contactId) {
        String photoUri = null;
        Cursor photoCursor = null;
        try {
            long longId = Long.valueOf(contactId);
            Uri contacturi = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, longId);
            Uri photouri = Uri.withAppendedPath(contacturi, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            photoUri = photouri.toString();
            String projection[] = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO};
            photoCursor = activity.getContentResolver().query(photouri, projection, null, null, null);
            if(photoCursor == null){
                return null;
            } else {
                if(photoCursor.moveToFirst()){
                    photoCursor.close();
                } else {
                    photoUri = null;
                    photoCursor.close();
                }
            }
        } catch(SQLiteException e){
            e.getMessage();
        } catch (IllegalArgumentException e){
            e.getMessage();
        } finally {
            // Closes the cursor if an exception skipped the close calls above.
            if (photoCursor != null && !photoCursor.isClosed()) {
                photoCursor.close();
            }
        }
        return photoUri;
    }

}

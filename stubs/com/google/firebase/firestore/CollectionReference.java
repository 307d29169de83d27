/*
 * Stand-in for Cloud Firestore's CollectionReference (com.google.firebase:firebase-firestore),
 * because Firestore is not served here and its server is not rebuilt. add() stores a copy of the
 * data as a new document with a generated 20-character id; its task completes at once and its
 * listeners run on the main looper.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CollectionReference {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * Any string is taken as the id, empty or with slashes, where the real one rejects an invalid
     * path.
     */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference document;
        synchronized (firestore.documents) {
            // On a clash with a stored path a new id is drawn, a check the real add() does not
            // make.
            do {
                StringBuilder id = new StringBuilder();
                for (int i = 0; i < 20; i++) {
                    id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
                }
                document = document(id.toString());
            } while (firestore.documents.containsKey(document.path()));
            firestore.documents.put(document.path(), new HashMap<>(data));
        }
        return Tasks.forResult(document);
    }
}

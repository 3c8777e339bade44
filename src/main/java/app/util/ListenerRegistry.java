/*
 * Keeps Firestore listener registrations in four concurrent maps keyed by any caller-chosen
 * object, so whoever owns a key can detach its listeners later. Each add method stores into its
 * own map. Detaching calls remove() on the registration before the entry is dropped.
 * removeListener works only on the general map, removeAllListeners on the other three, and
 * clearAll on all four. One instance is shared through getInstance.
 */
package app.util;

import com.google.firebase.firestore.ListenerRegistration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistry {
    private static ListenerRegistry instance;
    /**
     * General map, used only by addListener, removeListener and clearAll. ConcurrentHashMap
     * rejects null keys and values.
     */
    private Map<Object, ListenerRegistration> listeners = new ConcurrentHashMap<>();
    /**
     * The snapshot, query and document maps are each filled by their own add method and emptied
     * per key by removeAllListeners.
     */
    private Map<Object, ListenerRegistration> snapshotListeners = new ConcurrentHashMap<>();
    private Map<Object, ListenerRegistration> queryListeners = new ConcurrentHashMap<>();
    private Map<Object, ListenerRegistration> documentListeners = new ConcurrentHashMap<>();

    private ListenerRegistry() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    /**
     * Detaches every stored registration before emptying its map, so no listener stays live once
     * its entry is gone. An exception ends the sweep where it happens and is swallowed, so maps
     * after that point keep their entries.
     */
    public void clearAll() {
        try {
            for (Map.Entry<Object, ListenerRegistration> listener : listeners.entrySet()) {
                if (listener.getValue() != null) {
                    listener.getValue().remove();
                }
            }
            listeners.clear();

            for (Map.Entry<Object, ListenerRegistration> listener : snapshotListeners.entrySet()) {
                if (listener.getValue() != null) {
                    listener.getValue().remove();
                }
            }
            snapshotListeners.clear();

            for (Map.Entry<Object, ListenerRegistration> listener : queryListeners.entrySet()) {
                if (listener.getValue() != null) {
                    listener.getValue().remove();
                }
            }
            queryListeners.clear();

            for (Map.Entry<Object, ListenerRegistration> listener : documentListeners.entrySet()) {
                if (listener.getValue() != null) {
                    listener.getValue().remove();
                }
            }
            documentListeners.clear();
        } catch (Exception ignored) {
        }
    }

    /**
     * Null registrations are ignored. Reusing a key replaces the stored entry, and the earlier
     * registration is not detached here. A null key makes the map throw to the caller.
     */
    public void addListener(Object key, ListenerRegistration registration) {
        if (registration == null) {
            return;
        }
        listeners.put(key, registration);
    }

    /**
     * Unlike addListener, this swallows a failing put, such as one with a null key.
     */
    public void addQueryListener(Object key, ListenerRegistration registration) {
        if (registration == null) {
            return;
        }
        try {
            queryListeners.put(key, registration);
        } catch (Exception ignored) {
        }
    }

    public void addSnapshotListener(Object key, ListenerRegistration registration) {
        if (registration == null) {
            return;
        }
        try {
            snapshotListeners.put(key, registration);
        } catch (Exception ignored) {
        }
    }

    public void addDocumentListener(Object key, ListenerRegistration registration) {
        if (registration == null) {
            return;
        }
        try {
            documentListeners.put(key, registration);
        } catch (Exception ignored) {
        }
    }

    /**
     * Detaches and drops the general entry for key. If there is no entry, calling remove() on null
     * throws, the stack trace is printed and the map is unchanged.
     */
    public void removeListener(Object key) {
        try {
            listeners.get(key).remove();
            listeners.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks each of the three maps for key and detaches any registration found before removing
     * the entry. A key present in none of them changes nothing. A null key makes get throw, and
     * that is swallowed.
     */
    public void removeAllListeners(Object key) {
        try {
            if (snapshotListeners.get(key) != null) {
                snapshotListeners.get(key).remove();
            }
            snapshotListeners.remove(key);

            if (queryListeners.get(key) != null) {
                queryListeners.get(key).remove();
            }
            queryListeners.remove(key);

            if (documentListeners.get(key) != null) {
                documentListeners.get(key).remove();
            }
            documentListeners.remove(key);
        } catch (Exception ignored) {
        }
    }
}

/*
 * Keeps one process-wide set of device-id providers, a Payload snapshot of their values and change
 * history, and a copy of that snapshot in a file in the app's files dir. getInstance builds the
 * instance and registers only those providers whose keys are not in the invalid-id store. reload
 * then reads the file, feeds it to every provider and drops any that report invalid. refresh runs
 * at most once per interval: it asks valid providers to update and, if any changed, rebuilds the
 * snapshot and saves both the invalid keys and the file.
 */
package app.analytics.upload;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalStorage {
    public static LocalStorage instance;
    private final String cacheName = "umeng_it.cache";
    private File cacheFile;
    /**
     * Zero until the first refresh, so with the default interval the first refresh always runs.
     */
    private long lastRefreshTime;
    /**
     * Minimum gap in milliseconds between refresh passes; the constructor sets it to 86400000, one
     * day.
     */
    private long refreshInterval;
    /**
     * Replaced whole, under the instance lock, by rebuildSnapshot and reload; null until a cache
     * file loads or a refresh changes something.
     */
    private Payload snapshot = null;
    /**
     * A HashSet, so provider iteration order, and with it the order of the snapshot's change list,
     * is unspecified.
     */
    private Set<DeviceIdProvider> providers = new HashSet();
    private LocalStorage.InvalidIdStore store = null;

    /**
     * Invalid keys are loaded here, before any provider is added, because addProvider checks them.
     */
    LocalStorage(Context context) {
        this.cacheFile = new File(context.getFilesDir(), cacheName);
        this.refreshInterval = 86400000L;
        this.store = new LocalStorage.InvalidIdStore(context);
        this.store.load();
    }

    /**
     * Synchronized on the class, so concurrent first calls create one instance; the Context from
     * that first call is the one every provider keeps.
     */
    public static synchronized LocalStorage getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStorage(context);
            instance.addProvider(new ImeiProvider(context));
            instance.addProvider(new SecureAndroidIdProvider(context));
            instance.addProvider(new SerialProvider(context));
            instance.addProvider(new AndroidIdProvider(context));
            instance.addProvider(new IdfaProvider(context));
            instance.addProvider(new OaidProvider(context));
            instance.addProvider(new ProfileProvider());
            instance.addProvider(new AppInfoProvider(context));
            instance.reload();
        }

        return instance;
    }

    /**
     * Returns false without adding when the key is marked invalid, and also when an equal provider
     * is already in the set.
     */
    public boolean addProvider(DeviceIdProvider provider) {
        return this.store.isValid(provider.getIdKey()) ? this.providers.add(provider) : false;
    }

    public void setRefreshInterval(long interval) {
        this.refreshInterval = interval;
    }

    /**
     * Example: with lastRefreshTime 1000 and the default interval, a call at 86400999 does nothing
     * and a call at 86401000 runs.
     */
    public void refresh() {
        long now = System.currentTimeMillis();
        if (now - this.lastRefreshTime >= this.refreshInterval) {
            boolean changed = false;
            Iterator iterator = this.providers.iterator();

            while(iterator.hasNext()) {
                DeviceIdProvider provider = (DeviceIdProvider)iterator.next();
                // Only valid providers are asked; a true result from refresh means the snapshot
                // must be rebuilt.
                if (provider.isValid() && provider.refresh()) {
                    changed = true;
                    // A provider that refreshed and is no longer valid has its key recorded, so
                    // the next instance will not add it.
                    if (!provider.isValid()) {
                        this.store.markInvalid(provider.getIdKey());
                    }
                }
            }

            if (changed) {
                // Rebuilt before save so the file gets the new values rather than the previous
                // snapshot.
                this.rebuildSnapshot();
                this.store.save();
                this.save();
            }

            // Recorded even when nothing changed, so the next pass waits a full interval either
            // way.
            this.lastRefreshTime = now;
        }

    }

    /**
     * Not synchronized, and null when no snapshot has been built or loaded yet.
     */
    public Payload getSnapshot() {
        return this.snapshot;
    }

    /**
     * Only providers that are still valid contribute: their record under their id key, and
     * their history appended to the change list.
     */
    private void rebuildSnapshot() {
        Payload payload = new Payload();
        HashMap values = new HashMap();
        List changes = new ArrayList();
        Iterator iterator = this.providers.iterator();

        // The inner do-while skips invalid providers; the only exit is the return once the
        // iterator is exhausted, after the new payload is published under the lock.
        while(true) {
            DeviceIdProvider provider;
            do {
                if (!iterator.hasNext()) {
                    payload.setIdChanges(changes);
                    payload.setDeviceValues(values);
                    synchronized(this) {
                        this.snapshot = payload;
                        return;
                    }
                }

                provider = (DeviceIdProvider)iterator.next();
            } while(!provider.isValid());

            // A null record adds no entry, so the key is absent from the map rather than mapped to
            // null.
            if (provider.getRecord() != null) {
                values.put(provider.getIdKey(), provider.getRecord());
            }

            if (provider.getHistory() != null && !provider.getHistory().isEmpty()) {
                changes.addAll(provider.getHistory());
            }
        }
    }

    public String getIdentifier() {
        return null;
    }

    public void clearPending() {
        boolean cleared = false;
        Iterator iterator = this.providers.iterator();

        while(iterator.hasNext()) {
            DeviceIdProvider provider = (DeviceIdProvider)iterator.next();
            // Only valid providers with a non-empty history are cleared.
            if (provider.isValid() && provider.getHistory() != null && !provider.getHistory().isEmpty()) {
                provider.setHistory(null);
                cleared = true;
            }
        }

        // Only when something was cleared is the snapshot marked not dirty and the file rewritten;
        // otherwise the file is left alone.
        if (cleared) {
            this.snapshot.setDirty(false);
            this.save();
        }

    }

    /**
     * With no cache file, or one that fails to parse, nothing changes and the current snapshot
     * stays.
     */
    public void reload() {
        Payload loaded = this.readSnapshot();
        if (loaded != null) {
            // Invalid providers are collected and removed after the loop, since removing from the
            // HashSet while iterating it would throw ConcurrentModificationException.
            List finished = new ArrayList(this.providers.size());
            synchronized(this) {
                this.snapshot = loaded;
                Iterator iterator = this.providers.iterator();

                while(iterator.hasNext()) {
                    DeviceIdProvider provider = (DeviceIdProvider)iterator.next();
                    // Each provider takes its own state from the loaded payload; rebuildSnapshot
                    // below then replaces that payload with one built from the surviving
                    // providers.
                    provider.loadFrom(this.snapshot);
                    if (!provider.isValid()) {
                        finished.add(provider);
                    }
                }

                iterator = finished.iterator();

                while(iterator.hasNext()) {
                    DeviceIdProvider provider = (DeviceIdProvider)iterator.next();
                    this.providers.remove(provider);
                }
            }

            this.rebuildSnapshot();
        }
    }

    public void save() {
        if (this.snapshot != null) {
            this.writeSnapshot(this.snapshot);
        }

    }

    /**
     * Returns null when the file is missing or cannot be read or parsed; the exception is printed,
     * not thrown.
     */
    private Payload readSnapshot() {
        Payload payload;
        if (this.cacheFile.exists()) {
            FileInputStream stream = null;
            boolean closeInFinally = false;

            try {
                closeInFinally = true;
                stream = new FileInputStream(this.cacheFile);
                byte[] bytes = FileUtils.readAll(stream);
                payload = new Payload();
                (new ResponseParser()).parse(payload, bytes);
                closeInFinally = false;
            } catch (Exception e) {
                e.printStackTrace();
                payload = null;
                closeInFinally = false;
            } finally {
                // The flag is still set here only when something the catch does not handle, such
                // as an Error, escapes the try; on the normal and caught paths the stream is
                // closed after the block.
                if (closeInFinally) {
                    FileUtils.closeQuietly(stream);
                }
            }

            FileUtils.closeQuietly(stream);
            return payload;
        } else {
            payload = null;
            return payload;
        }
    }

    /**
     * Encoding holds the instance lock that reload and rebuildSnapshot take when they swap the
     * snapshot; the file write runs outside it, and any failure is printed and swallowed.
     */
    private void writeSnapshot(Payload payload) {
        if (payload != null) {
            try {
                byte[] bytes = null;
                synchronized(this) {
                    bytes = (new PayloadEncoder()).encode(payload);
                }

                if (bytes != null) {
                    FileUtils.writeBytes(this.cacheFile, bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds the set of id keys marked invalid, in memory and in the preference "invld_id".
     */
    public static class InvalidIdStore {
        private Set<String> invalidIds = new HashSet();
        private Context context;

        public InvalidIdStore(Context context) {
            this.context = context;
        }

        public boolean isValid(String idKey) {
            return !this.invalidIds.contains(idKey);
        }

        public void markInvalid(String idKey) {
            this.invalidIds.add(idKey);
        }

        public void unmarkInvalid(String idKey) {
            this.invalidIds.remove(idKey);
        }

        public void save() {
            // An empty set writes nothing, so a list saved earlier remains in preferences.
            if (!this.invalidIds.isEmpty()) {
                // Stored as a comma-separated list
                StringBuilder builder = new StringBuilder();
                Iterator iterator = this.invalidIds.iterator();

                while(iterator.hasNext()) {
                    String id = (String)iterator.next();
                    builder.append(id).append(',');
                }

                // Drops the trailing comma: keys imei and serial become "imei,serial", in HashSet
                // order. commit writes synchronously.
                builder.deleteCharAt(builder.length() - 1);
                PrefsHelper.getPrefs(this.context).edit().putString("invld_id", builder.toString()).commit();
            }

        }

        public void load() {
            String stored = PrefsHelper.getPrefs(this.context).getString("invld_id", null);
            if (!TextUtils.isEmpty(stored)) {
                String[] parts = stored.split(",");
                if (parts != null) {
                    int count = parts.length;

                    for(int i = 0; i < count; ++i) {
                        String id = parts[i];
                        // Empty pieces, as in "a,,b", are skipped, and keys are only added, so
                        // load never removes keys already in memory.
                        if (!TextUtils.isEmpty(id)) {
                            this.invalidIds.add(id);
                        }
                    }
                }
            }

        }
    }
}

/*
 * Builds one of three transport runtime objects on each get() call from four injected providers: a
 * job scheduler, an event uploader or an SQLite event store. kind fixes which, and the same four
 * fields feed different constructor arguments in each case, so each provider must supply the type
 * that case casts to. Every call creates a new instance, and nothing is cached.
 */
package app.transport.runtime;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.Executor;


import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import persistence.EventStoreConfig;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import persistence.SchemaManager;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerScheduler;
import scheduling.EventUploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import scheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

import upload.Uploader;

// kind selects which object get() builds from the four providers
public final class RuntimeProvider implements Provider {

    public final int kind;
    public final Provider contextProvider;
    public final Provider storeProvider;
    public final Provider schedulerProvider;
    public final Provider backendProvider;

    /**
     * Every branch stores the same four providers, so n only sets kind, and values other than 0
     * and 1 all build the event store.
     */
    public RuntimeProvider(Provider contextProvider, Provider storeProvider, Provider schedulerProvider, Provider backendProvider, int n) {
        kind = n;
        switch (n) {
            case 1: {
                this.contextProvider = contextProvider;
                this.storeProvider = storeProvider;
                this.schedulerProvider = schedulerProvider;
                this.backendProvider = backendProvider;
                break;
            }
            case 2: {
                this.contextProvider = contextProvider;
                this.storeProvider = storeProvider;
                this.schedulerProvider = schedulerProvider;
                this.backendProvider = backendProvider;
                break;
            }
            default: {
                this.contextProvider = contextProvider;
                this.storeProvider = storeProvider;
                this.schedulerProvider = schedulerProvider;
                this.backendProvider = backendProvider;
            }
        }
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0: {
                Context anAndroid = (Context)contextProvider.get();
                EventStore aEventStore = (EventStore)storeProvider.get();
                com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig aSchedulingConfig = (com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig)schedulerProvider.get();
                // This is fetched before the version check, so the fourth provider is asked for a
                // Clock even when JobInfoScheduler does not take it; a provider of another type
                // fails here with ClassCastException.
                Clock aClock = (Clock) backendProvider.get();
                // API 21 and above use JobInfoScheduler, and older versions fall back to
                // AlarmManagerScheduler, the only one of the two given the Clock.
                if (Build.VERSION.SDK_INT >= 21)
                    return new JobInfoScheduler(anAndroid, aEventStore, aSchedulingConfig);
                return new AlarmManagerScheduler(anAndroid, aEventStore, aClock, aSchedulingConfig);
            }
            case 1: {
                // Here the providers supply, in order, an executor, an event store, a
                // scheduling.SchedulerConfig (not the jobscheduling one used above) and an
                // Uploader.
                Executor anExecutor = (Executor)contextProvider.get();
                EventStore aEventStore = (EventStore)storeProvider.get();
                SchedulerConfig aSchedulingConfig = (SchedulerConfig)schedulerProvider.get();
                Uploader aUploader = (Uploader) backendProvider.get();
                return new EventUploader(anExecutor, aEventStore, aSchedulingConfig, aUploader);
            }
            default: {
                // Kind 2 and any unknown kind land here; the first two providers must each supply
                // a Clock, and the last two the store config and the schema manager.
                Clock aClock1 = (Clock)contextProvider.get();
                Clock aClock2 = (Clock)storeProvider.get();
                EventStoreConfig aEventStoreConfig = (EventStoreConfig)schedulerProvider.get();
                SchemaManager aSchemaManager = (SchemaManager) backendProvider.get();
                return new SQLiteEventStore(aClock1, aClock2, aEventStoreConfig, aSchemaManager);
            }
        }
    }
}

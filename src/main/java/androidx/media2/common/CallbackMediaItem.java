package androidx.media2.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Media item whose data is provided by a {@link DataSourceCallback}.
 */
public class CallbackMediaItem extends MediaItem {
    private final DataSourceCallback f;

    CallbackMediaItem(@NonNull Builder builder) {
        super(builder);
        f = builder.d;
    }

    /**
     * Returns the {@link DataSourceCallback} which provides the data for this media item.
     */
    @NonNull
    public DataSourceCallback o() {
        return f;
    }

    /**
     * Builder for {@link CallbackMediaItem}.
     */
    public static final class Builder extends MediaItem.Builder {
        DataSourceCallback d;

        @Override
        @NonNull
        public Builder b(long timeMs) {
            super.b(timeMs);
            return this;
        }

        @Override
        @NonNull
        public Builder d(long timeMs) {
            super.d(timeMs);
            return this;
        }

        @Override
        @NonNull
        public Builder c(@Nullable MediaMetadata metadata) {
            super.c(metadata);
            return this;
        }

        /**
         * Builds {@link CallbackMediaItem}.
         *
         * @return a new {@link CallbackMediaItem}
         */
        @Override
        @NonNull
        public CallbackMediaItem a() {
            return new CallbackMediaItem(this);
        }
    }
}

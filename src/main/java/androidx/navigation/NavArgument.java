package androidx.navigation;

import android.os.Bundle;

public final class NavArgument {

    private final NavType type;
    private final boolean nullable;
    private final Object defaultValue;
    private final boolean defaultValuePresent;

    NavArgument(NavType<?> type, boolean isNullable, Object defaultValue,
            boolean defaultValuePresent) {
        // A nullable flag is refused for types that disallow null. A declared null default is
        // refused unless the argument is nullable. A null default with no default declared is
        // accepted.
        if (!type.isNullableAllowed() && isNullable) {
            throw new IllegalArgumentException(type.getName() + " does not allow nullable values");
        }
        if (!isNullable && defaultValuePresent && defaultValue == null) {
            throw new IllegalArgumentException("Argument with type " + type.getName()
                    + " has null value but is not nullable.");
        }
        this.type = type;
        this.nullable = isNullable;
        this.defaultValue = defaultValue;
        this.defaultValuePresent = defaultValuePresent;
    }

    /**
     * @return The type of value stored in this argument
     */
    public NavType<?> getType() {
        return type;
    }

    /**
     * Flag indicating whether this argument declared a default value.
     * Note that it is valid for an argument to have a null default.
     *
     * @return true if a default value is present
     */
    public boolean isDefaultValuePresent() {
        return defaultValuePresent;
    }

    void putDefaultValue(String key, Bundle bundle) {
        // Nothing is written unless a default was declared; a declared null default is written as
        // null.
        if (defaultValuePresent) {
            type.put(bundle, key, defaultValue);
        }
    }

    boolean isValidValue(String key, Bundle bundle) {
        // An explicit null under the key fails for non-nullable arguments. A missing key passes
        // this check and relies on the type lookup below.
        if (!nullable && bundle.containsKey(key) && bundle.get(key) == null) {
            return false;
        }
        try {
            // A value of the wrong type makes the lookup throw ClassCastException, which marks the
            // value invalid.
            type.get(bundle, key);
            return true;
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || NavArgument.class != o.getClass()) {
            return false;
        }
        NavArgument navArgument = (NavArgument) o;
        if (nullable != navArgument.nullable) {
            return false;
        }
        if (defaultValuePresent != navArgument.defaultValuePresent) {
            return false;
        }
        if (!type.equals(navArgument.type)) {
            return false;
        }
        // Null-safe comparison: two null defaults are equal.
        return defaultValue != null ? defaultValue.equals(navArgument.defaultValue)
                : navArgument.defaultValue == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal arguments hash alike.
        int result = type.hashCode();
        result = 31 * result + (nullable ? 1 : 0);
        result = 31 * result + (defaultValuePresent ? 1 : 0);
        result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        return result;
    }

    /**
     * Builder for constructing new {@link NavArgument} instances. The resulting argument
     * is immutable once built.
     */
    public static final class Builder {
        private NavType<?> type;

        private boolean nullable = false;

        private Object defaultValue;
        private boolean defaultValuePresent = false;

        /**
         * Set the {@link NavType} for this argument. If none is set, the NavType will be
         * inferred from the type of the {@link #setDefaultValue(Object) default value}.
         *
         * @param type The NavType of values stored in this argument.
         * @return this {@link Builder}
         */
        public Builder setType(NavType<?> type) {
            this.type = type;
            return this;
        }

        /**
         * Set whether this argument allows null values.
         * <p>
         * By default, this argument will not allow null values.
         *
         * @param isNullable Whether or not this argument allows for null values.
         * @return this {@link Builder}
         */
        public Builder setNullable(boolean isNullable) {
            this.nullable = isNullable;
            return this;
        }

        /**
         * Set the default value for this argument.
         * <p>
         * A <code>null</code> default value requires {@link #setNullable(boolean)}
         * to be called with <code>true</code>.
         *
         * @param defaultValue the default value for this argument
         * @return this {@link Builder}
         */
        public Builder setDefaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;
            // Even a null default marks the default as present, so build then throws unless
            // setNullable(true) was called.
            defaultValuePresent = true;
            return this;
        }

        /**
         * Build the resulting {@link NavArgument}.
         *
         * @return the resulting NavArgument
         */
        public NavArgument build() {
            if (type == null) {
                // The type is taken from the default only when none was set explicitly.
                type = NavType.inferFromValueType(defaultValue);
            }
            return new NavArgument(type, nullable, defaultValue, defaultValuePresent);
        }
    }
}

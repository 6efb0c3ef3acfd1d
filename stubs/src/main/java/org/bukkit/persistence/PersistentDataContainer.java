// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    // True only when a value of the type's primitive kind is stored under the key.
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue);
}

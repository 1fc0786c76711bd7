// Stand-in for the Paper API's PersistentDataType: the type of a persistent value.
package org.bukkit.persistence;

public interface PersistentDataType<T> {
    PersistentDataType<Byte> BYTE = new PersistentDataType<>() {
    };
}

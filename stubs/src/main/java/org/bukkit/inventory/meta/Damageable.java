// Stand-in for the Paper API's Damageable: an item meta with the damage an item has taken.
package org.bukkit.inventory.meta;

public class Damageable extends ItemMeta {
    private int damage;

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && damage == ((Damageable) o).damage;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}

/*
 * Runs one tracked special item, an enchanted golden apple identified only by its display name,
 * and the luck buff it grants when eaten. State is a set of buffed player UUIDs plus the names of
 * the buff holder and the fruit carrier and the location of a yellow shulker box "chest";
 * saveState writes all of it to the plugin config after each change and loadState restores it on
 * enable. Event handlers first check diceBuffs membership, then roll a d6 or d20 to scale damage,
 * avert death, or alter loot, drops, crops, taming and gear. The fruit is handed out by
 * right-clicking the chest, by the command, or on a buffed player's death; it cannot be dropped or
 * stored in containers, and a killer takes over the buff. Repeating tasks apply a water penalty
 * and a particle aura, and a delayed startup check places a new chest at random when nothing is
 * tracked.
 */
package org.valnonex.dojidojinomi;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Registered in onEnable as its own event listener and as executor and tab completer of the doji
 * command, so one instance holds all shared state.
 */
public class Dojidojinomi extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * UUIDs of buffed players; membership is the only gate every roll handler checks. Persisted as
     * a string list by saveState.
     */
    private final Set<UUID> diceBuffs = new HashSet<>();
    /**
     * Expiry time in epoch milliseconds per player, set only on a villager natural 1. Never
     * persisted and never removed, only overwritten.
     */
    private final Map<UUID, Long> villagerCooldowns = new HashMap<>();
    
    /**
     * Holder fields are stored as player names, not UUIDs, so the remove command compares them
     * with getName().
     */
    private String activeHolder = null; // Applied buff
    private String invHolder = null;    // Unconsumed fruit
    private Location chestLoc = null;   // Tracking the Golden Chest

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        PluginCommand dojiCmd = getCommand("doji");
        if (dojiCmd != null) {
            dojiCmd.setExecutor(this);
            dojiCmd.setTabCompleter(this);
        }
        
        // Runs before loadState so the state keys are read from the config file on disk.
        saveDefaultConfig();
        // Loading happens before the repeating tasks start, so their first runs already see
        // restored buffs.
        loadState();

        startWaterCurse();
        startVisualAura();
        // The check itself is delayed 100 ticks, so it reads the state restored just above.
        runStartupVerification();     
        getLogger().info("Doji Doji no Mi plugin has been enabled!");
    }

    @Override
    public void onDisable() {
        // Persists buffs, holders and chest location; villager cooldowns are held only in memory
        // and are not written.
        saveState();
        getLogger().info("Doji Doji no Mi plugin has been disabled!");
    }

    // --- CONFIG & STATE MANAGEMENT ---
    private void saveState() {
        // Writes all tracked fields into the plugin config and flushes them with saveConfig. Every
        // state change calls this, so the file mirrors memory after each event.
        FileConfiguration config = getConfig();
        // UUIDs are written as strings because loadState reads them back with getStringList and
        // UUID.fromString.
        List<String> uuidStrings = new ArrayList<>();
        for (UUID uuid : diceBuffs) {
            uuidStrings.add(uuid.toString());
        }
        config.set("diceBuffs", uuidStrings);
        config.set("activeHolder", activeHolder);
        config.set("invHolder", invHolder);
        
        if (chestLoc != null) {
            // The location is split into a world name and three coordinates, which loadState
            // reassembles.
            config.set("chestLoc.world", chestLoc.getWorld().getName());
            config.set("chestLoc.x", chestLoc.getX());
            config.set("chestLoc.y", chestLoc.getY());
            config.set("chestLoc.z", chestLoc.getZ());
        } else {
            // Setting the section to null removes it, so loadState finds no world name and leaves
            // chestLoc null.
            config.set("chestLoc", null);
        }
        
        saveConfig();
    }

    /**
     * Rebuilds the in-memory state from the config. It clears first so buffs are replaced rather
     * than merged.
     */
    private void loadState() {
        FileConfiguration config = getConfig();
        diceBuffs.clear();
        List<String> uuidStrings = config.getStringList("diceBuffs");
        for (String s : uuidStrings) {
            // A malformed entry makes UUID.fromString throw IllegalArgumentException, which
            // propagates out of onEnable.
            diceBuffs.add(UUID.fromString(s));
        }
        activeHolder = config.getString("activeHolder", null);
        invHolder = config.getString("invHolder", null);
        
        String worldName = config.getString("chestLoc.world");
        if (worldName != null) {
            // If the world is not loaded at this point, chestLoc stays null, and the startup check
            // may then place a fresh chest.
            World w = Bukkit.getWorld(worldName);
            if (w != null) {
                // Missing coordinate keys read as 0.0.
                double x = config.getDouble("chestLoc.x");
                double y = config.getDouble("chestLoc.y");
                double z = config.getDouble("chestLoc.z");
                chestLoc = new Location(w, x, y, z);
            }
        }
    }

    // --- UTILITY METHODS ---
    private String color(String s) { 
        // Turns '&' codes into section-sign color codes, so "&6Doji Doji no Mi" renders in gold.
        return ChatColor.translateAlternateColorCodes('&', s); 
    }
    
    /**
     * Builds a fresh fruit each call. Only the display name matters for identification; the lore
     * is decorative and never checked.
     */
    private ItemStack getDojiFruit() {
        ItemStack fruit = new ItemStack(Material.ENCHANTED_GOLDEN_APPLE);
        ItemMeta meta = fruit.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color("&6Doji Doji no Mi"));
            List<String> lore = new ArrayList<>();
            lore.add(color("&7A Paramecia-class Devil Fruit that turns the user into a tabletop RPG master."));
            lore.add(color("&7Alter reality based on luck rolls and deploy tactical dungeon mechanics in battle."));
            meta.setLore(lore);
            fruit.setItemMeta(meta);
        }
        return fruit;
    }

    /**
     * Any item whose display name exactly equals the colored fruit name counts, whatever its
     * material. Null items or items without meta or a name return false.
     */
    private boolean isDojiFruit(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        if (!meta.hasDisplayName()) return false;
        return meta.getDisplayName().equals(color("&6Doji Doji no Mi"));
    }
    
    private int roll(int max) {
        // The upper bound is exclusive, so roll(20) returns 1 to 20 inclusive, each with chance
        // 1/20, and roll(6) returns 1 to 6.
        return ThreadLocalRandom.current().nextInt(1, max + 1);
    }
    
    private void showTitle(Player p, String title, String subtitle) {
        // Timings are in ticks: 10 fade-in, 60 stay, 10 fade-out, about 0.5 s, 3 s and 0.5 s.
        p.sendTitle(color(title), color(subtitle), 10, 60, 10);
    }
    
    /**
     * Resolves vanilla enchantment keys through the registry. Keys unknown to the running server
     * are skipped, so the pool only holds enchantments that exist.
     */
    private void addEnchants(List<Enchantment> pool, String... keys) {
        for(String key : keys) {
            Enchantment e = Registry.ENCHANTMENT.get(NamespacedKey.minecraft(key));
            if(e != null) pool.add(e);
        }
    }

    // --- /DOJI COMMAND ---
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Console and other non-player senders get no reply. Returning true suppresses the usage
        // message.
        if (!(sender instanceof Player p)) return true;

        if (args.length == 0) {
            p.sendMessage(color("&6&lDOJI COMMANDS:"));
            p.sendMessage(color("&e/doji give &7- Spawn the fruit in your inventory"));
            p.sendMessage(color("&e/doji summon &7- Summon the Golden Chest at your location"));
            p.sendMessage(color("&e/doji check &7- Track the fruit/chest"));
            p.sendMessage(color("&e/doji remove <player> &7- Strip the fruit/buff from a player"));
            return true;
        }

        // Subcommands are matched lower-cased, so "GIVE" works. An unknown subcommand falls
        // through the switch and returns true with no message.
        switch (args[0].toLowerCase()) {
            case "give":
                // This path does not touch invHolder or saveState, so the tracking fields keep
                // their previous values.
                p.getInventory().addItem(getDojiFruit());
                p.sendMessage(color("&6[Doji] &fFruit spawned in your inventory."));
                break;
                
            case "summon":
                // Replaces the block at the player's feet with a yellow shulker box. Only the
                // tracked location moves; any block at the old chestLoc is left as it is.
                Block b = p.getLocation().getBlock();
                b.setType(Material.YELLOW_SHULKER_BOX);
                // Block locations have integer coordinates and zero yaw and pitch, so the equality
                // checks in the chest protection handlers match this value.
                chestLoc = b.getLocation();
                saveState();
                p.sendMessage(color("&6[Doji] &fThe Golden Doji Chest has been summoned at your location!"));
                break;
                
            // Reports the first non-null field in priority order: buff holder, then fruit carrier,
            // then chest location.
            case "check":
                if (activeHolder != null) p.sendMessage(color("&d[Doji Tracker] &7The active buff is held by: &a" + activeHolder));
                else if (invHolder != null) p.sendMessage(color("&d[Doji Tracker] &7The unconsumed fruit is in the inventory of: &e" + invHolder));
                else if (chestLoc != null) p.sendMessage(color("&d[Doji Tracker] &7The Golden Chest is currently located at: &cX:" + chestLoc.getBlockX() + " Y:" + chestLoc.getBlockY() + " Z:" + chestLoc.getBlockZ()));
                else p.sendMessage(color("&d[Doji Tracker] &cNo one currently holds the buff and the item is not currently tracked."));
                break;
                
            case "remove":
                // With no name argument, the sender is the target. Bukkit.getPlayer only finds
                // online players.
                Player target = (args.length > 1) ? Bukkit.getPlayer(args[1]) : p;
                if (target == null) { 
                    p.sendMessage(color("&cPlayer not found.")); 
                    return true; 
                }
                
                boolean removed = false;
                if (diceBuffs.contains(target.getUniqueId())) { 
                    diceBuffs.remove(target.getUniqueId()); 
                    removed = true; 
                }
                // Holder names are compared exactly with the target's current name.
                if (target.getName().equals(activeHolder)) activeHolder = null;
                if (target.getName().equals(invHolder)) invHolder = null;
                
                // getContents includes armor and offhand slots. remove(item) takes out every stack
                // equal to the matched item.
                for (ItemStack item : target.getInventory().getContents()) {
                    if (isDojiFruit(item)) {
                        target.getInventory().remove(item);
                        removed = true;
                    }
                }
                
                // State is saved and both players are notified only when the buff or a fruit item
                // was removed.
                if (removed) { 
                    saveState(); 
                    p.sendMessage(color("&c[Doji] &fThe Doji Doji no Mi curse/item has been removed from &e" + target.getName() + "&f.")); 
                    target.sendMessage(color("&c[Doji] &fYour Doji powers have been stripped by an admin.")); 
                } else {
                    p.sendMessage(color("&c[Doji] &e" + target.getName() + " &fdoes not have the Doji fruit or buff."));
                }
                break;
        }
        return true;
    }

    // --- CORE FRUIT MECHANICS & ANTI-DROP ---
    @EventHandler
    public void onDrop(PlayerDropItemEvent e) {
        // Cancelling the drop keeps the fruit in the player's inventory.
        if (isDojiFruit(e.getItemDrop().getItemStack())) {
            e.setCancelled(true);
            e.getPlayer().sendMessage(color("&cYou cannot drop this artifact! Eat it, or guard it with your life."));
        }
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent e) {
        if (isDojiFruit(e.getItem())) {
            Player p = e.getPlayer();
            if (diceBuffs.contains(p.getUniqueId())) {
                p.sendMessage(color("&cYour fate is already bound to the dice!"));
                // Cancelling stops the eat, so an already buffed player keeps the item and gains
                // nothing.
                e.setCancelled(true);
            } else {
                // The eater becomes both the tracked buff holder and the set member. invHolder is
                // cleared because the fruit no longer exists as an item.
                diceBuffs.add(p.getUniqueId());
                activeHolder = p.getName();
                invHolder = null;
                saveState();
                showTitle(p, "&6&lDOJI DOJI NO MI", "&fYour life is now a gamble.");
                p.playSound(p.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.0f);
            }
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player victim = e.getEntity();
        
        // 1. ALWAYS safely recover the unconsumed fruit if it was in their inventory on death
        boolean hadUnconsumed = false;
        Iterator<ItemStack> it = e.getDrops().iterator();
        while (it.hasNext()) {
            ItemStack drop = it.next();
            if (isDojiFruit(drop)) {
                // Removing the fruit from the drop list means it is destroyed with the death
                // rather than left on the ground.
                it.remove(); 
                hadUnconsumed = true;
            }
        }
        
        if (hadUnconsumed) {
            invHolder = null;
            // No item is placed in the chest; with both holders null, a later chest right-click
            // hands out a new fruit.
            Bukkit.getServer().broadcastMessage(color("&e&l[Mythic] &fThe Doji Doji no Mi has been lost to the ether and returned to the Golden Chest!"));
            saveState();
        }

        // 2. Handle the active Buff Transfer if they were actively powered up
        if (diceBuffs.contains(victim.getUniqueId())) {
            // getKiller is non-null only when a player dealt the killing blow. The inequality
            // excludes self-kills.
            Player attacker = victim.getKiller();
            
            if (attacker != null && attacker != victim) {
                // Killed by another player!
                diceBuffs.remove(victim.getUniqueId());
                diceBuffs.add(attacker.getUniqueId());
                activeHolder = attacker.getName();
                saveState();
                
                showTitle(victim, "&c&lPOWER LOST", "&7Your dice buff was taken by " + attacker.getName() + "!");
                showTitle(attacker, "&a&lPOWER STOLEN", "&7You claimed the Doji Doji no Mi from " + victim.getName() + "!");
                attacker.playSound(attacker.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 2.0f);
            } else {
                // Environmental death or mob death
                diceBuffs.remove(victim.getUniqueId());
                activeHolder = null;
                victim.sendMessage(color("&cYou died to the environment and lost the Doji Doji no Mi!"));
                
                // Find closest player to give the fruit back to
                Player closest = null;
                double minDist = Double.MAX_VALUE;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p == victim) continue;
                    if (!p.getWorld().equals(victim.getWorld())) continue;
                    
                    double dist = p.getLocation().distance(victim.getLocation());
                    if (dist < minDist) {
                        minDist = dist;
                        closest = p;
                    }
                }
                
                // A free slot is required so the new fruit fits into the inventory. firstEmpty
                // returns -1 when every storage slot is filled.
                if (closest != null && closest.getInventory().firstEmpty() != -1) {
                    closest.getInventory().addItem(getDojiFruit());
                    invHolder = closest.getName();
                    saveState();
                    closest.sendMessage(color("&d&lA mysterious fruit has appeared in your inventory..."));
                    closest.playSound(closest.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                } else {
                    // No player in the same world, or their inventory is full
                    invHolder = null;
                    Bukkit.getServer().broadcastMessage(color("&e&l[Mythic] &fThe Doji Doji no Mi has been lost to the ether and returned to the Golden Chest!"));
                    saveState();
                }
            }
        }
    }

    // --- COMBAT MECHANICS ---
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
        // Sweep hits are excluded, so only the direct target of a swing triggers the d6. On 1 the
        // damage is halved, on 6 it is multiplied by 1.5; for example 8 becomes 4 or 12. Rolls 2
        // to 5 leave it unchanged.
        if (e.getDamager() instanceof Player p && e.getCause() != EntityDamageEvent.DamageCause.ENTITY_SWEEP_ATTACK) {
            if (diceBuffs.contains(p.getUniqueId())) {
                int r = roll(6);
                if (r == 1) { 
                    e.setDamage(e.getDamage() * 0.5); 
                    p.sendActionBar(color("&cRolled a 1: Weakened Strike!")); 
                }
                else if (r == 6) { 
                    e.setDamage(e.getDamage() * 1.5); 
                    p.sendActionBar(color("&aRolled a 6: Critical Strike!")); 
                }
            }
        }
        
        // Independent of the block above: it runs when a buffed player is hit by any projectile,
        // so a buffed shooter hitting a buffed player can trigger both rolls.
        if (e.getEntity() instanceof Player victim && diceBuffs.contains(victim.getUniqueId()) && e.getDamager() instanceof Projectile proj) {
            int r = roll(20);
            if (r == 20) { 
                // Cancelling plus removing the projectile means no damage and no arrow left to
                // pick up or bounce.
                e.setCancelled(true); 
                proj.remove(); 
                showTitle(victim, "&e&lNATURAL 20!", "&aUncanny Dodge: Evaded perfectly!"); 
                victim.playSound(victim.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 2.0f); 
            }
            else if (r == 1) { 
                // Damage is doubled, and Slowness amplifier 1 (level II) lasts 100 ticks, 5
                // seconds.
                e.setDamage(e.getDamage() * 2.0); 
                victim.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1)); 
                showTitle(victim, "&c&lNATURAL 1!", "&cCritical Hit Taken!"); 
            }
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent e) {
        if (e.getEntity() instanceof Player p && diceBuffs.contains(p.getUniqueId())) {
            // Only fall and lava damage use the d6: 1 multiplies by 1.5 and 6 halves it.
            // Action-bar messages appear only for falls, so lava rolls are silent.
            if (e.getCause() == EntityDamageEvent.DamageCause.FALL || e.getCause() == EntityDamageEvent.DamageCause.LAVA) {
                int rEnv = roll(6);
                if (rEnv == 1) {
                    e.setDamage(e.getDamage() * 1.5);
                    if (e.getCause() == EntityDamageEvent.DamageCause.FALL) p.sendActionBar(color("&cRolled a 1: Unlucky! Extra environment damage!"));
                } else if (rEnv == 6) {
                    e.setDamage(e.getDamage() * 0.5);
                    if (e.getCause() == EntityDamageEvent.DamageCause.FALL) p.sendActionBar(color("&aRolled a 6: Lucky! Avoided some damage!"));
                }
            }

            // getFinalDamage includes armor and effect reductions, so this predicts whether the
            // hit would kill. For example, 3 health and 5 final damage is fatal and triggers the
            // d20.
            if (p.getHealth() - e.getFinalDamage() <= 0) {
                int r = roll(20);
                // Rolls 1 to 4, a 20% chance, let the hit go through and the player die normally.
                if (r <= 4) { 
                    p.sendMessage(color("&c[Doji] Rolled a " + r + ": Fate has abandoned you.")); 
                } else {
                    // Cancelling discards the whole hit. Health is then clamped to at least 1.
                    e.setCancelled(true); 
                    p.setHealth(Math.max(1.0, p.getHealth()));
                    p.playSound(p.getLocation(), Sound.ITEM_TOTEM_USE, 1f, 1f);
                    
                    AttributeInstance maxHealthAttr = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
                    // Falls back to 20 health when the attribute is missing.
                    double maxHealth = maxHealthAttr != null ? maxHealthAttr.getValue() : 20.0;
                    
                    if (r <= 10) {
                        p.sendActionBar(color("&eRolled a " + r + ": Death averted!"));
                    } else if (r <= 15) {
                        p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 200, 0));
                        p.sendActionBar(color("&aRolled a " + r + ": Death averted! (+Regen)"));
                    } else if (r <= 19) {
                        p.setHealth(Math.min(p.getHealth() + 6, maxHealth));
                        p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 200, 0));
                        p.sendActionBar(color("&aRolled a " + r + ": Death averted! (+3 Hearts)"));
                    } else {
                        p.setHealth(maxHealth);
                        p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 200, 0));
                        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 200, 1));
                        showTitle(p, "&e&lNATURAL 20!", "&aDeath averted! (Full Heal & Protection)");
                    }
                }
            }
        }
    }

    // --- SOCIAL MECHANICS ---
    @EventHandler
    public void onVillagerInteract(PlayerInteractEntityEvent e) {
        // The interact event fires once per hand; ignoring the offhand call avoids a second roll
        // per click.
        if (e.getHand() != EquipmentSlot.HAND) return;
        if (!(e.getRightClicked() instanceof Villager)) return;
        Player p = e.getPlayer();
        if (!diceBuffs.contains(p.getUniqueId())) return;
        
        // A stored expiry still in the future blocks the interaction entirely. This check comes
        // before the Hero effect check, so an offended player is blocked even with the effect
        // active.
        if (villagerCooldowns.containsKey(p.getUniqueId()) && System.currentTimeMillis() < villagerCooldowns.get(p.getUniqueId())) {
            e.setCancelled(true); 
            p.sendMessage(color("&cThe villagers are still deeply offended by you..."));
            return;
        }
        // A player who already has Hero of the Village skips the roll, so a natural 20 cannot be
        // refreshed and a natural 1 cannot happen meanwhile.
        if (p.hasPotionEffect(PotionEffectType.HERO_OF_THE_VILLAGE)) return;

        int r = roll(20);
        if (r == 20) { 
            // 12000 ticks is 10 minutes; amplifier 4 is level V.
            p.addPotionEffect(new PotionEffect(PotionEffectType.HERO_OF_THE_VILLAGE, 12000, 4)); 
            showTitle(p, "&e&lNATURAL 20!", "&aCharisma Check: Maximum Charm!"); 
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_CELEBRATE, 1f, 1f); 
        } 
        else if (r == 1) { 
            // 60000 ms gives a one-minute ban, and cancelling closes this trade attempt.
            villagerCooldowns.put(p.getUniqueId(), System.currentTimeMillis() + 60000); 
            e.setCancelled(true); 
            showTitle(p, "&c&lNATURAL 1!", "&cCharisma Check: Insulted the Merchant!"); 
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f); 
        }
    }

    @EventHandler
    public void onTame(EntityTameEvent e) {
        // The roll applies only when the taming owner is a buffed player; rolls 2 to 19 leave
        // taming unchanged.
        if (e.getOwner() instanceof Player p && diceBuffs.contains(p.getUniqueId())) {
            int r = roll(20);
            if (r == 20) {
                LivingEntity pet = e.getEntity();
                AttributeInstance health = pet.getAttribute(Attribute.GENERIC_MAX_HEALTH);
                // Base max health is doubled, for example 10 to 20, and the pet is healed to the
                // new base value. Without the attribute the pet's health is set to 20.
                if(health != null) health.setBaseValue(health.getBaseValue() * 2);
                pet.setHealth(health != null ? health.getBaseValue() : 20.0);
                
                AttributeInstance speed = pet.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
                // Base movement speed is multiplied by 1.5.
                if(speed != null) speed.setBaseValue(speed.getBaseValue() * 1.5);
                
                pet.setGlowing(true);
                // Builds the name from the entity type, so TRADER_LLAMA becomes "Shiny TRADER
                // LLAMA".
                pet.setCustomName(color("&e&lShiny " + pet.getType().name().replace("_", " ")));
                pet.setCustomNameVisible(true);
                showTitle(p, "&e&lNATURAL 20!", "&aAnimal Handling: Perfect Tame!");
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 2f);
            } else if (r == 1) {
                // Cancelling keeps the animal untamed. Only Mob entities can be given the player
                // as a target.
                e.setCancelled(true);
                if (e.getEntity() instanceof Mob mob) mob.setTarget(p);
                showTitle(p, "&c&lNATURAL 1!", "&cAnimal Handling: Enraged the beast!");
                p.playSound(p.getLocation(), Sound.ENTITY_WOLF_GROWL, 1f, 1f);
            }
        }
    }

    @EventHandler
    public void onShoot(EntityShootBowEvent e) {
        if (e.getEntity() instanceof Player p && diceBuffs.contains(p.getUniqueId())) {
            int r = roll(20);
            if (r == 20) {
                // Marks the projectile with a byte flag in its persistent data. onProjectileHit
                // checks for this same plugin-namespaced key.
                e.getProjectile().getPersistentDataContainer().set(new NamespacedKey(this, "nat20_arrow"), PersistentDataType.BYTE, (byte)1);
                p.sendActionBar(color("&e&lNATURAL 20! &aCritical Magic Arrow!"));
                p.playSound(p.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 2f);
            } else if (r == 1) {
                // The shot is cancelled and the bow stack is moved out of the inventory and
                // dropped at the player's feet.
                e.setCancelled(true);
                ItemStack bow = e.getBow();
                if(bow != null) {
                    p.getInventory().removeItem(bow);
                    p.getWorld().dropItemNaturally(p.getLocation(), bow);
                }
                showTitle(p, "&c&lNATURAL 1!", "&cSpellcasting Failure!");
                p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1f, 1f);
            }
        }
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent e) {
        // Any projectile carrying the flag triggers a visual-only lightning strike and a power-2
        // explosion that neither sets fire nor breaks blocks, then the projectile is removed.
        if (e.getEntity().getPersistentDataContainer().has(new NamespacedKey(this, "nat20_arrow"), PersistentDataType.BYTE)) {
            Location hitLoc = e.getEntity().getLocation();
            hitLoc.getWorld().strikeLightningEffect(hitLoc);
            hitLoc.getWorld().createExplosion(hitLoc, 2f, false, false);
            e.getEntity().remove();
        }
    }

    @EventHandler
    public void onLootGenerate(LootGenerateEvent e) {
        // Only loot generated for a buffed player qualifies; the pattern match also rejects a null
        // entity.
        if (e.getEntity() instanceof Player p && diceBuffs.contains(p.getUniqueId())) {
            int r = roll(20);
            if (r == 20) {
                // Stacks are cloned into a separate list before addAll, so the loot list is not
                // modified while it is iterated. Each stack is duplicated, so 3 stacks become 6.
                List<ItemStack> extra = new ArrayList<>();
                for(ItemStack i : e.getLoot()) {
                    if(i != null) extra.add(i.clone());
                }
                e.getLoot().addAll(extra);
                p.sendActionBar(color("&e&lNATURAL 20! &aSleight of Hand: Jackpot Loot!"));
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 2f);
            } else if (r == 1) {
                // The container gets no loot; two silverfish and a poison cloud with radius 3
                // spawn at the loot context location.
                e.getLoot().clear();
                Location loc = e.getLootContext().getLocation();
                loc.getWorld().spawnEntity(loc, EntityType.SILVERFISH);
                loc.getWorld().spawnEntity(loc, EntityType.SILVERFISH);
                
                AreaEffectCloud cloud = (AreaEffectCloud) loc.getWorld().spawnEntity(loc, EntityType.AREA_EFFECT_CLOUD);
                cloud.setBasePotionType(PotionType.POISON);
                cloud.setRadius(3f);
                p.sendActionBar(color("&c&lNATURAL 1! &cSleight of Hand: It's a trap!"));
            }
        }
    }

    // --- CRAFTING / BUILDING ---
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        // Two categories are matched by substrings of the block's material name, so any material
        // containing ORE, LOG or WOOD (for example STRIPPED_OAK_LOG) qualifies, and likewise for
        // the crop names.
        Player p = e.getPlayer();
        if(diceBuffs.contains(p.getUniqueId())) {
            String bName = e.getBlock().getType().name();
            
            if (bName.contains("ORE") || bName.contains("LOG") || bName.contains("WOOD")) {
                int r = roll(20);
                // On a 1, the held tool takes 5 extra durability damage when its meta is
                // Damageable. The damage value only changes here and is not checked against max
                // durability.
                if (r == 1) {
                    ItemStack tool = p.getInventory().getItemInMainHand();
                    if (tool.getItemMeta() instanceof Damageable meta) { 
                        meta.setDamage(meta.getDamage() + 5); 
                        tool.setItemMeta(meta); 
                    }
                    p.sendActionBar(color("&cRolled a 1: Your tool took heavy damage!"));
                } else if (r >= 16) {
                    for (ItemStack drop : e.getBlock().getDrops(p.getInventory().getItemInMainHand())) {
                        e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), drop);
                    }
                    p.sendActionBar(color("&aLucky Roll! Double Drops!"));
                    if (r == 20) {
                        e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), new ItemStack(Material.DIAMOND));
                        p.sendActionBar(color("&b&lNATURAL 20! Hidden Diamond!"));
                    }
                }
            } else if (bName.contains("WHEAT") || bName.contains("CARROTS") || bName.contains("POTATOES")) {
                int r = roll(20);
                // Rolls 15 to 20 drop an extra copy of the crop's drops.
                if (r >= 15) { 
                    for (ItemStack drop : e.getBlock().getDrops(p.getInventory().getItemInMainHand())) e.getBlock().getWorld().dropItemNaturally(e.getBlock().getLocation(), drop);
                    p.sendActionBar(color("&aLucky Harvest! Extra Yield!")); 
                }
                
                Location loc = e.getBlock().getLocation();
                // Maps each crop block to the item that replants it. The block is replanted only
                // if the player carries that item.
                Material seedReq = null;
                Material plantType = e.getBlock().getType();
                if (bName.contains("WHEAT")) seedReq = Material.WHEAT_SEEDS;
                else if (bName.contains("CARROTS")) seedReq = Material.CARROT;
                else if (bName.contains("POTATOES")) seedReq = Material.POTATO;
                
                if (seedReq != null && p.getInventory().contains(seedReq)) {
                    // One item is taken from the first matching stack in inventory order.
                    for (ItemStack slotItem : p.getInventory().getContents()) {
                        if (slotItem != null && slotItem.getType() == seedReq) {
                            slotItem.setAmount(slotItem.getAmount() - 1); 
                            break;
                        }
                    }
                    // The replant runs one tick later, after the break has cleared the block;
                    // setting the type immediately would be overwritten by the break. The block is
                    // set to the broken crop's material with fresh block data.
                    new BukkitRunnable() {
                        @Override 
                        public void run() { 
                            loc.getBlock().setType(plantType); 
                        }
                    }.runTaskLater(this, 1L);
                }
            }
        }
    }

    @EventHandler
    public void onConsumeFood(PlayerItemConsumeEvent e) {
        Player p = e.getPlayer();
        if(diceBuffs.contains(p.getUniqueId()) && !isDojiFruit(e.getItem())) {
            int r = roll(20);
            if (r <= 2) { 
                p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 0)); 
                p.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 100, 0)); 
                p.sendActionBar(color("&cRolled a " + r + ": Cursed Meal! (Poison/Hunger)")); 
            } else if (r >= 16 && r <= 19) { 
                p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 200, 0)); 
                p.sendActionBar(color("&aRolled a " + r + ": Blessed Meal! (+Regen)")); 
            } else if (r == 20) { 
                p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 1200, 1)); 
                p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 1200, 1)); 
                showTitle(p, "&e&lNATURAL 20!", "&aGodly Meal! (Absorption & Haste)"); 
            }
        }
    }
    
    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        if(diceBuffs.contains(p.getUniqueId())) {
            Location loc = e.getBlock().getLocation();
            ItemStack main = p.getInventory().getItemInMainHand(); 
            ItemStack off = p.getInventory().getItemInOffHand();
            // The relic is recognised by a "Builder's Relic" substring in the display name of
            // either hand's item; it only changes the task delay below.
            boolean isRelic = (main.hasItemMeta() && main.getItemMeta().getDisplayName().contains("Builder's Relic")) || (off.hasItemMeta() && off.getItemMeta().getDisplayName().contains("Builder's Relic"));
            
            // The block type is read inside a scheduled task, so it reflects the block as placed
            // rather than the event's snapshot.
            new BukkitRunnable() { 
                @Override 
                public void run() {
                    String bName = loc.getBlock().getType().name(); 
                    // Names are tested in order, so the first match decides the single upgrade
                    // step: any DIRT-named block becomes copper, copper becomes iron, iron becomes
                    // gold, and gold becomes diamond. For example, RAW_IRON_BLOCK becomes
                    // GOLD_BLOCK; DIAMOND_BLOCK never matches.
                    if (bName.contains("DIRT") || bName.contains("COPPER") || bName.contains("IRON") || bName.contains("GOLD")) {
                        int r = roll(20);
                        if (r == 20) {
                            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 2f); 
                            p.sendActionBar(color("&e&lNATURAL 20! Block Upgraded!"));
                            if (bName.contains("DIRT")) loc.getBlock().setType(Material.COPPER_BLOCK); 
                            else if (bName.contains("COPPER")) loc.getBlock().setType(Material.IRON_BLOCK); 
                            else if (bName.contains("IRON")) loc.getBlock().setType(Material.GOLD_BLOCK); 
                            else if (bName.contains("GOLD")) loc.getBlock().setType(Material.DIAMOND_BLOCK);
                        }
                    }
                }
            }.runTaskLater(this, isRelic ? 2L : 0L);
        }
    }

    @EventHandler
    public void onFish(PlayerFishEvent e) {
        Player p = e.getPlayer();
        // Only successful catches with a caught entity qualify. The caught entity's name is
        // upper-cased and matched against fish names.
        if(diceBuffs.contains(p.getUniqueId()) && e.getState() == PlayerFishEvent.State.CAUGHT_FISH && e.getCaught() != null) {
            String iName = e.getCaught().getName().toUpperCase();
            if (iName.contains("COD") || iName.contains("SALMON") || iName.contains("PUFFERFISH") || iName.contains("TROPICAL")) {
                int r = roll(20);
                // Rolls 18 to 20, a 15% chance, drop a plain enchanted golden apple and a diamond.
                // The apple has no display name, so isDojiFruit never treats it as the fruit.
                if (r >= 18) { 
                    e.getCaught().getWorld().dropItemNaturally(e.getCaught().getLocation(), new ItemStack(Material.ENCHANTED_GOLDEN_APPLE)); 
                    e.getCaught().getWorld().dropItemNaturally(e.getCaught().getLocation(), new ItemStack(Material.DIAMOND)); 
                    p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f); 
                    p.sendActionBar(color("&bLucky Catch! Treasure found!")); 
                }
            }
        }
    }

    // --- ANVIL, REPAIR, UPGRADE, AND MAX ENCHANTING ---
    private String getUpgradedMaterialName(String tName) {
        // Checks run in order and the first match wins: WOODEN_SWORD becomes STONE_SWORD,
        // STONE_SWORD becomes IRON_SWORD, LEATHER_HELMET becomes CHAINMAIL_HELMET, GOLDEN_HOE
        // becomes DIAMOND_HOE and DIAMOND_AXE becomes NETHERITE_AXE. The caller must check the
        // result with Material.getMaterial, because a replaced name may not exist.
        if (tName.contains("WOODEN")) return tName.replace("WOODEN", "STONE");
        if (tName.contains("LEATHER")) return tName.replace("LEATHER", "CHAINMAIL");
        if (tName.contains("STONE")) return tName.replace("STONE", "IRON");
        if (tName.contains("CHAINMAIL")) return tName.replace("CHAINMAIL", "IRON");
        if (tName.contains("COPPER")) return tName.replace("COPPER", "IRON");
        if (tName.contains("IRON")) return tName.replace("IRON", "DIAMOND");
        if (tName.contains("GOLDEN")) return tName.replace("GOLDEN", "DIAMOND");
        if (tName.contains("DIAMOND")) return tName.replace("DIAMOND", "NETHERITE");
        // Null means no tier keyword was found; onAnvil shows the max-tier title in that case.
        return null; 
    }

    /**
     * Builds a pool of enchantments suited to the item type, drops unusable ones, then applies one
     * at its maximum level. Branches are tried in order by name substring, and types that match
     * none leave the pool empty.
     */
    private void applyRandomMaxEnchantment(ItemStack item, Player p) {
        String name = item.getType().name();
        List<Enchantment> pool = new ArrayList<>();

        // The AXE branch excludes PICKAXE, and the BOW branch excludes CROSSBOW, because their
        // names contain those substrings.
        if (name.contains("SWORD") || (name.contains("AXE") && !name.contains("PICKAXE"))) {
            addEnchants(pool, "sharpness", "sweeping_edge", "looting", "fire_aspect", "knockback", "unbreaking", "mending");
        }
        else if (name.contains("PICKAXE") || name.contains("SHOVEL") || name.contains("HOE")) {
            addEnchants(pool, "efficiency", "fortune", "silk_touch", "unbreaking", "mending");
        }
        else if (name.contains("HELMET") || name.contains("BOOTS")) {
            addEnchants(pool, "protection", "respiration", "aqua_affinity", "feather_falling", "depth_strider", "soul_speed", "unbreaking", "mending");
        }
        else if (name.contains("CHESTPLATE") || name.contains("LEGGINGS")) {
            addEnchants(pool, "protection", "thorns", "swift_sneak", "unbreaking", "mending");
        }
        else if (name.contains("BOW") && !name.contains("CROSSBOW")) {
            addEnchants(pool, "power", "punch", "flame", "infinity", "unbreaking", "mending");
        }
        else if (name.contains("CROSSBOW")) {
            addEnchants(pool, "piercing", "multishot", "quick_charge", "unbreaking", "mending");
        }
        else if (name.contains("MACE")) {
            addEnchants(pool, "breach", "density", "wind_burst", "unbreaking", "mending", "fire_aspect");
        }
        else if (name.contains("TRIDENT") || name.contains("SPEAR")) {
            addEnchants(pool, "impaling", "riptide", "loyalty", "channeling", "unbreaking", "mending");
        }
        else if (name.contains("ELYTRA")) {
            addEnchants(pool, "unbreaking", "mending");
        }

        // Drop maxed enchantments and ones that conflict with what the item already has
        Iterator<Enchantment> it = pool.iterator();
        while (it.hasNext()) {
            Enchantment e = it.next();
            // An enchantment already at or above its max level is dropped; continue skips the
            // conflict checks for it.
            if (item.getEnchantmentLevel(e) >= e.getMaxLevel()) { it.remove(); continue; } 
            // Each following pair drops a pool entry when the item already holds its mutually
            // exclusive partner: infinity and mending, silk touch and fortune, riptide and loyalty
            // or channeling, multishot and piercing, density and breach.
            if (e.equals(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("infinity"))) && item.containsEnchantment(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("mending"))))) {it.remove();} 
            if (e.equals(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("mending"))) && item.containsEnchantment(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("infinity"))))) {it.remove();} 
            if (e.equals(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("silk_touch"))) && item.containsEnchantment(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("fortune"))))) {it.remove();} 
            if (e.equals(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("fortune"))) && item.containsEnchantment(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("silk_touch"))))) {it.remove();} 
            if (e.equals(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("riptide"))) && (item.containsEnchantment(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("loyalty")))) || item.containsEnchantment(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("channeling")))))) {it.remove();} 
            if ((e.equals(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("loyalty"))) || e.equals(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("channeling")))) && item.containsEnchantment(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("riptide"))))) {it.remove();} 
            if (e.equals(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("multishot"))) && item.containsEnchantment(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("piercing"))))) {it.remove();} 
            if (e.equals(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("piercing"))) && item.containsEnchantment(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("multishot"))))) {it.remove();} 
            if (e.equals(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("density"))) && item.containsEnchantment(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("breach"))))) {it.remove();} 
            if (e.equals(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("breach"))) && item.containsEnchantment(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("density"))))) {it.remove();}
        }
        
        // An empty pool, whether from no matching type or everything maxed, still shows a
        // natural-20 title but changes nothing.
        if (pool.isEmpty()) {
            showTitle(p, "&e&lNATURAL 20!", "&bGear is perfectly maxed out!");
            return;
        }

        // Picks uniformly; with 5 candidates each has a 1/5 chance. addUnsafeEnchantment skips the
        // usual applicability checks, so only the filtering above decides what is allowed.
        Enchantment chosen = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
        item.addUnsafeEnchantment(chosen, chosen.getMaxLevel());
        showTitle(p, "&e&lNATURAL 20!", "&dMythic Enchantment Awakened!");
    }

    @EventHandler
    public void onAnvil(PlayerInteractEvent e) {
        // Only the main-hand call is handled, so one click gives one roll.
        if (e.getHand() != EquipmentSlot.HAND) return;
        Player p = e.getPlayer();
        if(diceBuffs.contains(p.getUniqueId()) && e.getAction() == Action.RIGHT_CLICK_BLOCK && p.isSneaking()) {
            if (e.getClickedBlock() == null) return;
            String blockName = e.getClickedBlock().getType().name();
            // Matches every block name containing ANVIL, including chipped and damaged variants.
            if(blockName.contains("ANVIL")) { 
                ItemStack tool = p.getInventory().getItemInMainHand(); 
                String tName = tool.getType().name();
                
                // Eligible items are matched by name substring. endsWith("BOW") covers both BOW
                // and CROSSBOW.
                if(tName.contains("SWORD") || tName.contains("PICKAXE") || tName.contains("AXE") || tName.contains("SHOVEL") || tName.contains("HOE") || tName.contains("HELMET") || tName.contains("CHESTPLATE") || tName.contains("LEGGINGS") || tName.contains("BOOTS") || tName.contains("TRIDENT") || tName.contains("MACE") || tName.endsWith("BOW") || tName.contains("ELYTRA") || tName.contains("SPEAR")) {
                    // Cancelling stops the anvil menu from opening, so the roll replaces the
                    // normal anvil use.
                    e.setCancelled(true); 
                    int r = roll(20);
                    
                    // Items flagged here get an enchantment on a 20 instead of a tier upgrade; the
                    // BOW substring also covers CROSSBOW.
                    boolean isMaxTier = (tName.contains("NETHERITE") || tName.contains("TRIDENT") || tName.contains("MACE") || tName.contains("BOW") || tName.contains("ELYTRA"));

                    // On a 1, netherite gear becomes its diamond version with the same meta, while
                    // any other item is deleted from the hand.
                    if (r == 1) { 
                        if (tName.contains("NETHERITE")) {
                            String downgraded = tName.replace("NETHERITE", "DIAMOND");
                            Material dm = Material.getMaterial(downgraded);
                            if (dm != null) {
                                // Copying the meta carries over name, enchantments and damage to
                                // the new item type.
                                ItemStack dTool = new ItemStack(dm); dTool.setItemMeta(tool.getItemMeta());
                                p.getInventory().setItemInMainHand(dTool); 
                                p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1f, 0.5f); 
                                p.sendActionBar(color("&c&lNATURAL 1! Your gear was stripped of its Netherite!")); 
                            }
                        } else { 
                            p.getInventory().setItemInMainHand(null); 
                            p.playSound(p.getLocation(), Sound.ITEM_SHIELD_BREAK, 1f, 1f); 
                            p.sendActionBar(color("&c&lNATURAL 1! Your gear shattered into dust!")); 
                        }
                    } else if (r >= 2 && r <= 19) {
                        if (tool.getItemMeta() instanceof Damageable meta) {
                            meta.setDamage(0); tool.setItemMeta(meta);
                            p.playSound(p.getLocation(), Sound.BLOCK_ANVIL_USE, 1f, r >= 11 ? 2f : 1f);
                            p.sendActionBar(color(r >= 11 ? "&aRolled a " + r + ": Masterwork Repair!" : "&eRolled a " + r + ": Gear fully repaired!"));
                        }
                    } else if (r == 20) {
                        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
                        if (isMaxTier) {
                            applyRandomMaxEnchantment(tool, p);
                        } else {
                            String newTypeStr = getUpgradedMaterialName(tName);
                            // The upgraded name is used only if it names an existing material;
                            // otherwise the max-tier title is shown and the item is unchanged.
                            if (newTypeStr != null && Material.getMaterial(newTypeStr) != null) {
                                ItemStack newTool = new ItemStack(Material.getMaterial(newTypeStr)); 
                                newTool.setItemMeta(tool.getItemMeta());
                                p.getInventory().setItemInMainHand(newTool); 
                                showTitle(p, "&e&lNATURAL 20!", "&bGear Ascended!");
                            } else {
                                showTitle(p, "&e&lNATURAL 20!", "&bAlready at MAX Tier!");
                            }
                        }
                    }
                }
            }
        }
    }
    
    // --- WATER CURSE & AURA ---
    private void startWaterCurse() {
        // Every 10 ticks (0.5 s), starting immediately, checks the blocks at a buffed player's
        // feet and head by material-name substrings.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (diceBuffs.contains(p.getUniqueId())) {
                        String feet = p.getLocation().getBlock().getType().name();
                        String head = p.getLocation().add(0, 1, 0).getBlock().getType().name();
                        if (feet.contains("WATER") || feet.contains("KELP") || feet.contains("SEAGRASS") || feet.contains("BUBBLE") || head.contains("WATER") || head.contains("KELP") || head.contains("SEAGRASS") || head.contains("BUBBLE")) {
                            // A downward Y velocity of -0.3 drags the player under, and Slowness V
                            // and Mining Fatigue V last 40 ticks, so they stay active while the
                            // 10-tick check keeps refreshing them.
                            p.setVelocity(p.getVelocity().setY(-0.3));
                            p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 4));
                            p.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 40, 4));
                        }
                    }
                }
            }
        }.runTaskTimer(this, 0L, 10L);
    }
    
    @EventHandler
    public void onJump(PlayerJumpEvent e) {
        Player p = e.getPlayer();
        if (diceBuffs.contains(p.getUniqueId())) {
            String feet = p.getLocation().getBlock().getType().name(); 
            String head = p.getLocation().add(0, 1, 0).getBlock().getType().name();
            if (feet.contains("WATER") || feet.contains("KELP") || feet.contains("SEAGRASS") || feet.contains("BUBBLE") || head.contains("WATER") || head.contains("KELP") || head.contains("SEAGRASS") || head.contains("BUBBLE")) {
                e.setCancelled(true);
            }
        }
    }
    
    private void startVisualAura() {
        // Every 40 ticks (2 s), spawns three witch particles per buffed player at random offsets
        // within ±0.5 blocks horizontally and 0.5 to 1.5 blocks above the feet.
        new BukkitRunnable() {
            @Override 
            public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (diceBuffs.contains(p.getUniqueId())) {
                        Location loc = p.getLocation();
                        for (int i = 0; i < 3; i++) {
                            double x = ThreadLocalRandom.current().nextDouble(-0.5, 0.5);
                            double y = ThreadLocalRandom.current().nextDouble(0.5, 1.5); 
                            double z = ThreadLocalRandom.current().nextDouble(-0.5, 0.5);
                            // Cloning keeps the base location unchanged between the three offsets.
                            loc.getWorld().spawnParticle(Particle.WITCH, loc.clone().add(x, y, z), 1);
                        }
                    }
                }
            }
        }.runTaskTimer(this, 0L, 40L);
    }

    // --- STEALTH ANTI-EXPLOIT & RECOVERY ---
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // Restricts where the fruit can go while another inventory is open. When that is the case,
        // getInventory returns the top inventory rather than the player's own.
        Player p = (Player) e.getWhoClicked();
        Inventory clicked = e.getClickedInventory();
        if (clicked == null) return;

        // Only relevant while another inventory (container, ender chest, etc.) is open
        if (e.getInventory() != p.getInventory()) {
            
            // Shift-clicking would move the fruit from the player's inventory into the open
            // container, so it is blocked.
            if (clicked == p.getInventory() && isDojiFruit(e.getCurrentItem()) && e.isShiftClick()) {
                e.setCancelled(true);
                p.sendMessage(color("&c[Doji] This artifact can only be stored in your pocket!"));
                return;
            }

            // Number-key clicks swap a hotbar slot into the hovered container slot.
            // getHotbarButton returns -1 for other clicks, hence the lower-bound check.
            if (clicked != p.getInventory() && e.getClick().name().contains("NUMBER")) {
                int hotbarBtn = e.getHotbarButton();
                if (hotbarBtn >= 0 && isDojiFruit(p.getInventory().getItem(hotbarBtn))) {
                    e.setCancelled(true);
                    p.sendMessage(color("&c[Doji] This artifact can only be stored in your pocket!"));
                    return;
                }
            }

            // Stealth check for weird/custom inventories 
            if (clicked != p.getInventory()) {
                // For any click in the other inventory, the slot is rechecked one tick later, once
                // the click has been applied. For example, a fruit placed there with the cursor is
                // cleared and a new fruit is added to the player's inventory.
                int slot = e.getSlot();
                new BukkitRunnable() {
                    @Override 
                    public void run() {
                        ItemStack item = clicked.getItem(slot);
                        if (isDojiFruit(item)) {
                            clicked.setItem(slot, new ItemStack(Material.AIR)); 
                            p.getInventory().addItem(getDojiFruit());
                            p.sendMessage(color("&c[Doji] This artifact can only be stored in your pocket!"));
                        }
                    }
                }.runTaskLater(this, 1L);
            }
        }
    }

    private void runStartupVerification() {
        // Runs 100 ticks (5 s) after enable. Holders count as activity, and otherwise each online
        // player is scanned for the buff or a fruit in inventory.
        new BukkitRunnable() {
            @Override
            public void run() {
                boolean active = (activeHolder != null || invHolder != null);
                if (!active) {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (diceBuffs.contains(p.getUniqueId())) {
                            active = true; break;
                        }
                        for (ItemStack item : p.getInventory().getContents()) {
                            if (isDojiFruit(item)) {
                                active = true; break;
                            }
                        }
                    }
                }
                // The tracked chest counts only if its block is still a yellow shulker box.
                boolean chestValid = (chestLoc != null && chestLoc.getBlock().getType() == Material.YELLOW_SHULKER_BOX);
                // A new chest is placed only when neither the fruit nor a valid chest is tracked.
                if (!active && !chestValid) {
                    // Uses the first entry in the server's world list.
                    World w = Bukkit.getWorlds().get(0); 
                    relocateChestRandomly(w);
                    Bukkit.getServer().broadcastMessage(color("&e&l[Mythic] &fThe Golden Doji Chest has materialized in the world..."));
                }
            }
        }.runTaskLater(this, 100L);
    }
    
    private void relocateChestRandomly(World world) {
        // Both coordinates fall in -2500 to 2500 inclusive, because the upper bound is exclusive.
        int x = ThreadLocalRandom.current().nextInt(-2500, 2501);
        int z = ThreadLocalRandom.current().nextInt(-2500, 2501);
        // Load the chunk asynchronously, then place the chest on the main thread
        world.getChunkAtAsync(x >> 4, z >> 4, true).thenAccept(chunk -> Bukkit.getScheduler().runTask(this, () -> {
            Block highest = world.getHighestBlockAt(x, z);
            // The chest goes one block above the highest block of the column.
            Location newChestLoc = highest.getLocation().add(0, 1, 0);
            // A spot that is not strictly between the world's min and max height retries with a
            // new random column until one fits.
            if (newChestLoc.getY() < world.getMaxHeight() && newChestLoc.getY() > world.getMinHeight()) {
                newChestLoc.getBlock().setType(Material.YELLOW_SHULKER_BOX);
                chestLoc = newChestLoc;
                saveState();
            } else {
                relocateChestRandomly(world); 
            }
        }));
    }

    @EventHandler
    public void onChestBreak(BlockBreakEvent e) {
        // Shares the break event with onBlockBreak. Location equality compares world, exact
        // coordinates, yaw and pitch, all integer-aligned or zero for chest locations.
        if (chestLoc != null && e.getBlock().getLocation().equals(chestLoc)) {
            e.setCancelled(true);
            e.getPlayer().sendMessage(color("&c[Doji] You cannot break the Golden Chest! Right-click to open it."));
        }
    }

    @EventHandler
    public void onChestDamage(BlockDamageEvent e) {
        // Cancelling block damage stops mining progress on the chest.
        if (chestLoc != null && e.getBlock().getLocation().equals(chestLoc)) e.setCancelled(true);
    }

    @EventHandler
    public void onExplode(EntityExplodeEvent e) {
        // Removing the chest from the explosion's block list keeps it standing.
        if (chestLoc != null) e.blockList().removeIf(b -> b.getLocation().equals(chestLoc));
    }

    @EventHandler
    public void onChestInteract(PlayerInteractEvent e) {
        if (e.getHand() != EquipmentSlot.HAND) return;
        if (chestLoc != null && e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null && e.getClickedBlock().getLocation().equals(chestLoc)) {
            // Cancelling keeps the shulker box menu from opening.
            e.setCancelled(true);
            Player p = e.getPlayer();
            
            boolean taken = (activeHolder != null || invHolder != null);
            for (Player online : Bukkit.getOnlinePlayers()) {
                for (ItemStack item : online.getInventory().getContents()) {
                    if (isDojiFruit(item)) {
                        taken = true;
                        // The break only leaves the inventory scan, so if several players carry a
                        // fruit, the last one scanned is recorded. This name is not saved here.
                        invHolder = online.getName(); // Sync missing data
                        break;
                    }
                }
            }
            
            if (!taken) {
                // A free slot is required so the fruit lands in the inventory.
                if (p.getInventory().firstEmpty() == -1) {
                    p.sendMessage(color("&c[Doji] Your inventory is full! Make room to claim the fruit."));
                    return;
                }
                p.getInventory().addItem(getDojiFruit());
                invHolder = p.getName();
                saveState();
                p.sendMessage(color("&6&l[Doji] &fYou have claimed the mythical fruit! The chest vanishes..."));
                // The old chest block is removed before relocation. chestLoc keeps pointing at it
                // until the asynchronous relocation sets the new spot.
                e.getClickedBlock().setType(Material.AIR);
                chestLoc.getWorld().strikeLightningEffect(chestLoc);
                relocateChestRandomly(chestLoc.getWorld());
            } else {
                p.sendMessage(color("&c[Doji] The chest is empty... The fruit is currently roaming the world with another player!"));
                p.playSound(p.getLocation(), Sound.BLOCK_CHEST_LOCKED, 1f, 1f);
            }
        }
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            List<String> subCommands = Arrays.asList("give", "summon", "check", "remove");
            StringUtil.copyPartialMatches(args[0], subCommands, completions);
            Collections.sort(completions);
            return completions;
        }
        
        if (args.length == 2 && args[0].equalsIgnoreCase("remove")) {
            List<String> playerNames = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                playerNames.add(p.getName());
            }
            StringUtil.copyPartialMatches(args[1], playerNames, completions);
            Collections.sort(completions);
            return completions;
        }
        
        // Any other argument position gets no suggestions.
        return Collections.emptyList();
    }
}

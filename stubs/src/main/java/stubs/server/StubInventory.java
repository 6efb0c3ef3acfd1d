// Stand-in for the Minecraft server's player inventory: 36 slots, of which 0-8 can be held.
package stubs.server;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StubInventory implements PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];
    int heldSlot;

    public int getHeldItemSlot() {
        return heldSlot;
    }

    // The held stack itself, so changing it changes the inventory; AIR for an empty hand.
    @Override
    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(heldSlot);
        return held == null ? new ItemStack(Material.AIR) : held;
    }

    // A stack whose amount was set to 0 or less is gone.
    @Override
    public ItemStack getItem(int index) {
        if (slots[index] != null && slots[index].getAmount() <= 0) {
            slots[index] = null;
        }
        return slots[index];
    }

    @Override
    public ItemStack[] getContents() {
        for (int i = 0; i < slots.length; i++) {
            getItem(i);
        }
        return slots.clone();
    }

    // Fills similar stacks up to their max stack size first, then empty slots.
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int max = item.hasItemMeta() && item.getItemMeta() instanceof StubItemMeta meta
                && meta.maxStackSize != null ? meta.maxStackSize : 64;
            int amount = item.getAmount();
            for (ItemStack stack : getContents()) {
                if (amount > 0 && stack != null && stack.isSimilar(item) && stack.getAmount() < max) {
                    int moved = Math.min(amount, max - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && amount > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = item.clone();
                    slots[slot].setAmount(Math.min(amount, max));
                    amount -= slots[slot].getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }
}

/*
 * Runs a two-input, one-output combining station whose output slot shows a live preview that is
 * rebuilt whenever the three-slot container changes. Preview and eligibility checks come from
 * QualityRefreshService. Taking the output, by drag or shift-click, is server-only: it builds the
 * real result from copies of the inputs, then removes one item from each input and recomputes the
 * preview. The updating flag is shared by the container hook and the helpers so that their own
 * writes to the output slot do not re-trigger the preview. On close, the inputs go back to the
 * player.
 */
package com.pribevik.bakeries_sim.menu;

import com.pribevik.bakeries_sim.quality.QualityRefreshService;
import com.pribevik.bakeries_sim.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class QualityRefresherMenu extends AbstractContainerMenu {
    /**
     * Slots 0 and 1 hold the inputs and slot 2 holds the preview result; every change notification
     * rebuilds the preview unless a rebuild or consume step is already in progress.
     */
    private final Container container = new SimpleContainer(3) {
        @Override
        public void setChanged() {
            super.setChanged();
            if (!updating) {
                updateResultPreview();
            }
        }
    };

    private final Inventory playerInventory;
    /**
     * Set while this menu itself writes container slots, so the setChanged hook skips its rebuild.
     */
    private boolean updating = false;

    /**
     * The network buffer is ignored, so the client-side menu starts with an empty container.
     */
    public QualityRefresherMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        this(containerId, playerInventory);
    }

    public QualityRefresherMenu(int containerId, Inventory playerInventory) {
        super(ModMenuTypes.QUALITY_REFRESHER.get(), containerId);
        this.playerInventory = playerInventory;

        addSlot(new Slot(container, 0, 28, 30));
        addSlot(new Slot(container, 1, 70, 30));
        // The output slot rejects any placement and delegates pickup rules to canTakeOutput.
        addSlot(new Slot(container, 2, 122, 30) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return canTakeOutput(player);
            }

            @Override
            public ItemStack remove(int amount) {
                // On the client, or for a non-positive amount, nothing is handed out; only the
                // server builds the real result.
                if (amount <= 0 || !(playerInventory.player instanceof ServerPlayer serverPlayer)) {
                    return ItemStack.EMPTY;
                }
                return createFinalResult(serverPlayer);
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Inputs are consumed before the base take handling runs.
                consumeInputsAndRefreshPreview();
                super.onTake(player, stack);
            }
        });

        // Menu slots 3 to 29 map to inventory indices 9 to 35 in rows 18 px apart, and menu slots
        // 30 to 38 are the hotbar indices 0 to 8.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    private void updateResultPreview() {
        if (updating) {
            return;
        }
        // Writing slot 2 below fires setChanged again; the flag makes that nested call return at
        // once.
        updating = true;
        try {
            ItemStack input1 = container.getItem(0);
            ItemStack input2 = container.getItem(1);
            ItemStack preview = QualityRefreshService.preview(input1, input2);
            // A null preview from the service clears the output slot.
            container.setItem(2, preview == null ? ItemStack.EMPTY : preview);
        } finally {
            updating = false;
        }
    }

    private boolean canTakeOutput(Player player) {
        // Clients only see whether a preview exists; the server also requires that the inputs can
        // be combined.
        if (!(player instanceof ServerPlayer)) {
            return !container.getItem(2).isEmpty();
        }
        return QualityRefreshService.canCombine(container.getItem(0), container.getItem(1))
                && !container.getItem(2).isEmpty();
    }

    private ItemStack createFinalResult(ServerPlayer serverPlayer) {
        // The service receives copies, so it cannot change the stacks that are still in the input
        // slots.
        ItemStack input1 = container.getItem(0).copy();
        ItemStack input2 = container.getItem(1).copy();
        return QualityRefreshService.refreshOnTake(serverPlayer, input1, input2);
    }

    private void consumeInputsAndRefreshPreview() {
        // Removing one item from each input and clearing the output would otherwise trigger a
        // rebuild after each write. For example, inputs of 3 and 2 become 2 and 1.
        updating = true;
        try {
            container.removeItem(0, 1);
            container.removeItem(1, 1);
            container.setItem(2, ItemStack.EMPTY);
        } finally {
            updating = false;
        }
        // With the flag cleared, the preview is rebuilt from what remains in the inputs.
        container.setChanged();
        updateResultPreview();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack stack = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return stack;
        }

        ItemStack current = slot.getItem();
        stack = current.copy();

        // Shift-clicking the output creates a fresh final result instead of moving the preview
        // stack.
        if (index == 2) {
            if (!(player instanceof ServerPlayer serverPlayer) || !canTakeOutput(player)) {
                return ItemStack.EMPTY;
            }
            ItemStack finalResult = createFinalResult(serverPlayer);
            if (finalResult.isEmpty()) {
                return ItemStack.EMPTY;
            }
            ItemStack moved = finalResult.copy();
            // Tries player slots 3 to 38, filling from the hotbar end first.
            if (!moveItemStackTo(moved, 3, 39, true)) {
                return ItemStack.EMPTY;
            }
            // Inputs are consumed only if the whole result fitted; otherwise nothing is taken.
            if (!moved.isEmpty()) {
                return ItemStack.EMPTY;
            }
            consumeInputsAndRefreshPreview();
            return finalResult;
        } else if (index < 3) {
            if (!moveItemStackTo(current, 3, 39, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Player-inventory items move only into the two input slots, and only if the service
            // accepts them as input.
            if (!QualityRefreshService.isValidInput(current)) {
                return ItemStack.EMPTY;
            }
            if (!moveItemStackTo(current, 0, 2, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (current.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return stack;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the two input slots hold player items; the preview in slot 2 is discarded.
        for (int i = 0; i < 2; i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                player.getInventory().placeItemBackInInventory(stack);
                container.setItem(i, ItemStack.EMPTY);
            }
        }
        container.setItem(2, ItemStack.EMPTY);
    }
}

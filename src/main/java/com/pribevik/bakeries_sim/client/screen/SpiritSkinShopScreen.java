/*
 * Shows a client-side shop panel that lays out the sweet-dough spirit skins as a scrollable
 * two-column card grid. Each card has a live 3D spirit preview, a price and a status button. The
 * render and click handlers compute the same panel, viewport and card geometry independently, so
 * any layout change must be made in both. A left click on an unowned card stores its id in
 * pendingPurchase, which opens a confirm dialog that takes over later clicks. Confirming or
 * equipping sends a packet to the server and also updates the local ownership data at once.
 * Preview entities are cached per skin id until the screen closes.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.network.EquipSpiritSkinPacket;
import com.pribevik.bakeries_sim.network.PurchaseSpiritSkinPacket;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinLibrary;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinOwnership;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinPrices;
import com.pribevik.bakeries_sim.spirit.data.SpiritType;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * 面包精灵皮肤中心:展示可购买/已拥有皮肤,支持预览与购买。
 * 布局:2 列网格 + 滚动视口 + 底部导航。
 * 3D 精灵实时预览走 GuiGraphicsExtractor.entity 渲染通路,
 * 客户端临时实例化 BreadSpiritEntity(不加入世界)调用 createRenderState 渲染。
 */
public final class SpiritSkinShopScreen extends Screen {

    /**
     * Fixed panel size; the panel is centred on the screen, so its origin is recomputed from width
     * and height on every frame and on every click.
     */
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 210;
    private static final int TITLE_Y = 8;

    /** 卡片尺寸与间距. */
    private static final int CARD_W = 100;
    private static final int CARD_H = 140;
    private static final int CARD_GAP_X = 20;
    private static final int CARD_GAP_Y = 12;

    /** 卡片顶部的预览区尺寸. */
    private static final int PREVIEW_W = 100;
    private static final int PREVIEW_H = 90;

    /**
     * The card viewport runs from 30 below the panel top to 32 above its bottom, leaving a
     * 148-pixel-tall window (210 - 30 - 32) that mouseScrolled also uses.
     */
    private static final int VIEWPORT_Y_TOP_OFFSET = 30;
    private static final int VIEWPORT_BOTTOM_OFFSET = 32;

    private static final int BTN_H = 18;

    /**
     * Screen shown again when the back button is pressed.
     */
    private final Screen parent;
    /**
     * Pixels the card grid is shifted up, clamped by mouseScrolled to the range 0 to maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Total grid height, refreshed on each render and read by mouseScrolled; it stays 0 until the
     * first frame, so no scrolling happens before that.
     */
    private int contentHeight = 0;

    /** 仅客户端使用的精灵实例缓存(skinId → entity);关闭屏幕时清空. */
    private final Map<String, BreadSpiritEntity> previewCache = new HashMap<>();

    public SpiritSkinShopScreen(Screen parent) {
        super(Component.literal("面包精灵皮肤中心"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // init also runs when the window is resized, so the scroll position resets to the top then
        // as well.
        scrollOffset = 0;
    }

    // ── 数据访问 ──────────────────────────────

    private SpiritSkinOwnership getOwnership() {
        net.minecraft.client.player.LocalPlayer p = Minecraft.getInstance().player;
        // Without a local player a fresh, unattached ownership object is returned, so any owned or
        // equipped marks made on it are lost.
        if (p == null) return new SpiritSkinOwnership();
        com.pribevik.bakeries_sim.spirit.data.SpiritSkinOwnership data =
                p.getData(ModDataAttachments.SPIRIT_SKIN_OWNERSHIP);
        return data != null ? data : new SpiritSkinOwnership();
    }

    private List<SpiritSkinLibrary.SkinEntry> allSkins() {
        // Only the sweet-dough spirit type's skins are listed; render and click both read this
        // list, so card indices match between them.
        return SpiritSkinLibrary.skinsFor(SpiritType.SWEET_DOUGH);
    }

    private long skinPrice(String skinId) {
        return SpiritSkinPrices.priceOf(skinId);
    }

    // ── 渲染 ──────────────────────────────────

    /** 购买确认弹窗的目标皮肤 id;为 null 时不弹窗. */
    private String pendingPurchase = null;

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Integer division centres the panel, for example (427 - 260) / 2 = 83.
        int panelX = (width - PANEL_W) / 2;
        int panelY = (height - PANEL_H) / 2;

        graphics.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xC0_000000);
        graphics.fill(panelX,               panelY,               panelX + PANEL_W, panelY + 1,        0xFF_FFC933);
        graphics.fill(panelX,               panelY + PANEL_H - 1, panelX + PANEL_W, panelY + PANEL_H,  0xFF_FFC933);
        graphics.fill(panelX,               panelY,               panelX + 1,       panelY + PANEL_H,  0xFF_FFC933);
        graphics.fill(panelX + PANEL_W - 1, panelY,               panelX + PANEL_W, panelY + PANEL_H,  0xFF_FFC933);

        String title = "§6§l面包精灵皮肤中心";
        graphics.text(font, Component.literal(title),
                panelX + (PANEL_W - font.width(title)) / 2, panelY + TITLE_Y, 0xFFFFFFFF, false);

        int viewTop = panelY + VIEWPORT_Y_TOP_OFFSET;
        int viewBottom = panelY + PANEL_H - VIEWPORT_BOTTOM_OFFSET;
        int viewLeft = panelX + 12;
        int viewRight = panelX + PANEL_W - 12;

        List<SpiritSkinLibrary.SkinEntry> skins = allSkins();
        // Rounds up to whole rows: 3 skins give (3 + 1) / 2 = 2 rows and a contentHeight of 2 *
        // 152 = 304.
        int rows = (skins.size() + 1) / 2;
        this.contentHeight = rows * (CARD_H + CARD_GAP_Y);

        SpiritSkinOwnership own = getOwnership();
        // Clips the card drawing to the viewport so partly scrolled cards are cut at its edges.
        graphics.enableScissor(viewLeft, viewTop, viewRight, viewBottom);
        for (int i = 0; i < skins.size(); i++) {
            SpiritSkinLibrary.SkinEntry skin = skins.get(i);
            int col = i % 2;
            int row = i / 2;
            // The grid inner width is 236 and two cards plus the gap take 220, so the grid is
            // inset by 8: column 0 starts at panelX + 20 and column 1 at panelX + 140.
            int cardX = viewLeft + col * (CARD_W + CARD_GAP_X) + (viewRight - viewLeft - 2 * CARD_W - CARD_GAP_X) / 2;
            int cardY = viewTop + row * (CARD_H + CARD_GAP_Y) - scrollOffset;
            // Skips cards that lie wholly above or below the viewport, which also avoids building
            // preview entities for them.
            if (cardY + CARD_H < viewTop || cardY > viewBottom) continue;
            drawCard(graphics, cardX, cardY, skin, own, mouseX, mouseY);
        }
        graphics.disableScissor();

        // Two 70-wide buttons with a 10 gap (150 total) are centred at panelX + 55, with their top
        // at panelY + 184, below the viewport bottom at panelY + 178.
        int navGroupW = 70 + 10 + 70;
        int navX = panelX + (PANEL_W - navGroupW) / 2;
        int navY = panelY + PANEL_H - 20 - 6;
        drawButton(graphics, navX,               navY, 70, 20, "§7返回",  mouseX, mouseY);
        drawButton(graphics, navX + 70 + 10,     navY, 70, 20, "§7退出",  mouseX, mouseY);

        // 购买确认弹窗
        if (pendingPurchase != null) {
            SpiritSkinLibrary.SkinEntry buyEntry = null;
            for (SpiritSkinLibrary.SkinEntry s : skins) {
                if (s.id().equals(pendingPurchase)) { buyEntry = s; break; }
            }
            // If the pending id is no longer in the skin list, the rest of the dialog is not drawn
            // for this frame.
            if (buyEntry == null) return;

            // 半透明遮罩
            graphics.fill(0, 0, width, height, 0xB0_000000);

            int dlgW = 220;
            int dlgH = 100;
            int dx = (width - dlgW) / 2;
            int dy = (height - dlgH) / 2;
            graphics.fill(dx, dy, dx + dlgW, dy + dlgH, 0xFF_1A1A1A);
            graphics.fill(dx,             dy,             dx + dlgW, dy + 1,        0xFF_FFC933);
            graphics.fill(dx,             dy + dlgH - 1, dx + dlgW,  dy + dlgH,     0xFF_FFC933);
            graphics.fill(dx,             dy,             dx + 1,    dy + dlgH,     0xFF_FFC933);
            graphics.fill(dx + dlgW - 1, dy,             dx + dlgW, dy + dlgH,     0xFF_FFC933);

            String hdr = "§6§l确认购买";
            graphics.text(font, Component.literal(hdr), dx + (dlgW - font.width(hdr)) / 2, dy + 12, 0xFFFFFFFF, false);

            long p = skinPrice(pendingPurchase);
            String line1 = "§f皮肤: §e" + buyEntry.displayName();
            String line2 = "§f价格: §c¥" + p;
            graphics.text(font, Component.literal(line1), dx + (dlgW - font.width(line1)) / 2, dy + 32, 0xFFFFFFFF, false);
            graphics.text(font, Component.literal(line2), dx + (dlgW - font.width(line2)) / 2, dy + 46, 0xFFFFFFFF, false);

            // Button positions must stay equal to those in mouseClicked's dialog branch, or clicks
            // will miss the drawn buttons.
            int okX = dx + 20, okW = 80;
            int cancelX = dx + dlgW - 20 - 80, btnW = 80;
            int okY = dy + dlgH - 30;
            drawButton(graphics, okX,     okY, okW,  20, "§a确定购买", mouseX, mouseY);
            drawButton(graphics, cancelX, okY, btnW, 20, "§c取消",     mouseX, mouseY);
        }
    }

    private void drawCard(GuiGraphicsExtractor g, int x, int y,
                          SpiritSkinLibrary.SkinEntry skin, SpiritSkinOwnership own,
                          int mouseX, int mouseY) {
        g.fill(x, y, x + CARD_W, y + CARD_H, 0xFF_202020);
        // Only the equipped skin's card gets the distinct border colour.
        int borderColor = own.isEquipped(skin.id()) ? 0xFF_55FF55 : 0xFF_505050;
        g.fill(x,             y,             x + CARD_W,  y + 1,          borderColor);
        g.fill(x,             y + CARD_H - 1, x + CARD_W, y + CARD_H,      borderColor);
        g.fill(x,             y,             x + 1,       y + CARD_H,      borderColor);
        g.fill(x + CARD_W - 1, y,            x + CARD_W,  y + CARD_H,      borderColor);

        // 精灵 3D 预览区
        renderPreview(g, x, y, skin.id());

        // 皮肤名 + 价格
        String name = skin.displayName();
        int nameX = x + (CARD_W - font.width(name)) / 2;
        g.text(font, Component.literal("§f" + name), nameX, y + PREVIEW_H + 4, 0xFFFFFFFF, false);

        long price = skinPrice(skin.id());
        // A price of 0 is shown as the free label instead of a currency amount.
        String priceStr = price == 0 ? "§a免费" : "§e¥" + price;
        int priceX = x + (CARD_W - font.width(priceStr)) / 2;
        g.text(font, Component.literal(priceStr), priceX, y + PREVIEW_H + 16, 0xFFFFFFFF, false);

        // 按钮:撑满卡片内宽
        int btnY = y + CARD_H - BTN_H - 4;
        int btnX = x + 6;
        int btnW = CARD_W - 12;
        String btnText;
        int btnBg;
        // Equipped is tested before owned, so an equipped skin never shows the
        // owned-but-not-equipped label.
        if (own.isEquipped(skin.id())) {
            btnText = "§a已装备"; btnBg = 0xFF_2A5C2A;
        } else if (own.isOwned(skin.id())) {
            btnText = "§7已获得·未装备"; btnBg = 0xFF_3A3A6A;
        } else {
            btnText = "§8未获得"; btnBg = 0xFF_3A2A2A;
        }
        // Half-open ranges, so a pixel on the right or bottom edge is outside the button.
        boolean hover = mouseX >= btnX && mouseX < btnX + btnW && mouseY >= btnY && mouseY < btnY + BTN_H;
        g.fill(btnX, btnY, btnX + btnW, btnY + BTN_H, hover ? 0xFF_505050 : btnBg);
        g.fill(btnX, btnY, btnX + btnW, btnY + 1,      0xFF_808080);
        g.fill(btnX, btnY + BTN_H - 1, btnX + btnW, btnY + BTN_H, 0xFF_808080);
        int tx = btnX + (btnW - font.width(btnText)) / 2;
        // Centres text vertically, treating glyphs as 8 pixels tall: (18 - 8) / 2 = 5.
        int ty = btnY + (BTN_H - 8) / 2;
        g.text(font, Component.literal(btnText), tx, ty, 0xFFFFFFFF, false);
    }

    /**
     * 实时 3D 精灵预览:用 GuiGraphicsExtractor.entity 渲染通路绘制一个临时创建的
     * BreadSpiritEntity 实例, 不加入 ClientLevel, 只给 createRenderState 用.
     *
     * <p>实例创建时设置 setUiFullyStatic(true) 进入预览模式.
     */
    private void renderPreview(GuiGraphicsExtractor g, int x, int y, String skinId) {
        Minecraft mc = Minecraft.getInstance();
        // Entity creation needs a level, so previews are blank on screens opened outside a world.
        if (mc.level == null) return;   // 未进世界时无法 EntityType.create, 直接跳过
        // One entity is kept per skin id, so each preview is created once per opening of the
        // screen.
        BreadSpiritEntity ent = previewCache.computeIfAbsent(skinId, id -> {
            BreadSpiritEntity e = ModEntityTypes.BREAD_SPIRIT.get()
                    .create(mc.level, EntitySpawnReason.COMMAND);
            // A null from the factory is returned into computeIfAbsent, which stores nothing, so
            // creation is tried again on the next frame.
            if (e == null) return null;
            e.setUiFullyStatic(true);
            // 接近 int 上限的 id, 避免与真实实体 id 冲突
            e.setId(Integer.MAX_VALUE - previewCache.size() - 200);
            e.setSpiritSkin(id);
            return e;
        });
        if (ent == null) return;

        try {
            // Partial tick from the game clock, passed to createRenderState so any interpolation
            // matches the world.
            float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            float xAngle = 0.0F;
            float yAngle = 0.3F;     // 轻微俯视
            int size = 25;

            // 绕 Z、Y 轴各转 180°
            org.joml.Quaternionf rotation = new org.joml.Quaternionf()
                    .rotateZ((float) Math.PI)
                    .rotateY((float) Math.PI);
            org.joml.Quaternionf xRotation = new org.joml.Quaternionf()
                    .rotateX(yAngle * 20.0F * (float)(Math.PI / 180.0));
            // Flips the model by 180 degrees about Z and Y, then applies the 6 degree tilt.
            rotation.mul(xRotation);

            var erd = mc.getEntityRenderDispatcher();
            var renderer = erd.getRenderer(ent);
            var state = renderer.createRenderState(ent, partialTick);

            // 归一化生物渲染状态的朝向与缩放
            if (state instanceof net.minecraft.client.renderer.entity.state.LivingEntityRenderState living) {
                // With xAngle 0 the body faces 180, the head yaw is 0 and the pitch is -6.
                living.bodyRot = 180.0F + xAngle * 20.0F;
                living.yRot = xAngle * 20.0F;
                living.xRot = living.pose != net.minecraft.world.entity.Pose.FALL_FLYING
                        ? -yAngle * 20.0F : 0.0F;
                // Divides the bounding box by the entity scale before setting scale to 1, so the
                // box matches the unscaled model that is drawn.
                living.boundingBoxWidth /= living.scale;
                living.boundingBoxHeight /= living.scale;
                living.scale = 1.0F;
            }
            // Removes the name tag so no label is drawn over the preview.
            state.nameTag = null;

            // Lifts the model by half its box height so that it is vertically centred in the
            // preview area.
            org.joml.Vector3f translation = new org.joml.Vector3f(
                    0.0F, state.boundingBoxHeight / 2.0F + 0.0F, 0.0F);

            // The last four arguments limit drawing to the 100 x 90 preview area at the card's
            // top-left corner.
            g.entity(state, size, translation, rotation, xRotation,
                    x, y, x + PREVIEW_W, y + PREVIEW_H);
        } catch (Throwable t) {
            // Catches Throwable, so a failed preview is logged with its skin id and that card
            // simply has no model while the rest of the screen still draws.
            BakeriesSimulation.LOGGER.warn("[SkinShop] 3D 预览失败 skin=" + skinId + ": " + t);
        }
    }

    private void drawButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String text, int mouseX, int mouseY) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        g.fill(x, y, x + w, y + h, hover ? 0xFF_505050 : 0xFF_303030);
        g.fill(x, y, x + w, y + 1,      0xFF_808080);
        g.fill(x, y + h - 1, x + w, y + h, 0xFF_808080);
        int tx = x + (w - font.width(text)) / 2;
        // Same 8-pixel text centring as on card buttons: a 20-tall button puts text 6 below its
        // top.
        int ty = y + (h - 8) / 2;
        g.text(font, Component.literal(text), tx, ty, 0xFFFFFFFF, false);
    }

    // ── 输入 ──────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Only the left button is handled here; other buttons go straight to the default handling.
        if (button != 0) return super.mouseClicked(event, doubleClick);

        int panelX = (width - PANEL_W) / 2;
        int panelY = (height - PANEL_H) / 2;

        // 购买弹窗处理(弹窗中不处理其他点击)
        if (pendingPurchase != null) {
            int dlgW = 220, dlgH = 100;
            int dx = (width - dlgW) / 2, dy = (height - dlgH) / 2;
            int okX = dx + 20, okW = 80, cancelX = dx + dlgW - 20 - 80, btnW2 = 80;
            int okY = dy + dlgH - 30;
            // Geometry must match the dialog drawn in extractRenderState.
            if (mouseY >= okY && mouseY < okY + 20) {
                if (mouseX >= okX && mouseX < okX + okW) {
                    // 确认购买
                    ClientPacketDistributor.sendToServer(new PurchaseSpiritSkinPacket(pendingPurchase));
                    // 本地预先标记为已拥有
                    getOwnership().addOwned(pendingPurchase);
                    pendingPurchase = null;
                    return true;
                }
                if (mouseX >= cancelX && mouseX < cancelX + btnW2) {
                    pendingPurchase = null;
                    return true;
                }
            }
            // While the dialog is open, clicks anywhere else are consumed and ignored, so the grid
            // and nav buttons cannot be used.
            return true;
        }

        int navGroupW = 70 + 10 + 70;
        int navX = panelX + (PANEL_W - navGroupW) / 2;
        int navY = panelY + PANEL_H - 20 - 6;
        if (mouseY >= navY && mouseY < navY + 20) {
            // Returns to the parent screen directly, without onClose, so the preview cache is not
            // cleared on this path.
            if (mouseX >= navX && mouseX < navX + 70) { Minecraft.getInstance().setScreen(parent); return true; }
            // onClose clears the preview cache before the screen is closed.
            if (mouseX >= navX + 70 + 10 && mouseX < navX + 70 + 10 + 70) { onClose(); return true; }
        }

        int viewTop = panelY + VIEWPORT_Y_TOP_OFFSET;
        int viewBottom = panelY + PANEL_H - VIEWPORT_BOTTOM_OFFSET;
        int viewLeft = panelX + 12;
        int viewRight = panelX + PANEL_W - 12;
        List<SpiritSkinLibrary.SkinEntry> skins = allSkins();
        SpiritSkinOwnership own = getOwnership();
        for (int i = 0; i < skins.size(); i++) {
            SpiritSkinLibrary.SkinEntry skin = skins.get(i);
            int col = i % 2;
            int row = i / 2;
            int cardX = viewLeft + col * (CARD_W + CARD_GAP_X) + (viewRight - viewLeft - 2 * CARD_W - CARD_GAP_X) / 2;
            int cardY = viewTop + row * (CARD_H + CARD_GAP_Y) - scrollOffset;
            int btnY = cardY + CARD_H - BTN_H - 4;
            int btnX = cardX + 6, btnW = CARD_W - 12;
            // A card button can be clicked only when it lies entirely inside the viewport; one cut
            // off by scrolling does not react.
            if (btnY < viewTop || btnY + BTN_H > viewBottom) continue;
            if (mouseX >= btnX && mouseX < btnX + btnW && mouseY >= btnY && mouseY < btnY + BTN_H) {
                // Clicking an equipped skin's button does nothing but still consumes the click.
                if (own.isOwned(skin.id()) && !own.isEquipped(skin.id())) {
                    // 已拥有但未装备 → 装备
                    ClientPacketDistributor.sendToServer(new EquipSpiritSkinPacket(skin.id()));
                    // Updates the local equipped state at once so the green border and label show
                    // on the next frame.
                    own.setEquipped(skin.id());
                } else if (!own.isOwned(skin.id())) {
                    // 未获得 → 弹出确认框
                    pendingPurchase = skin.id();
                }
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        int SCROLL_STEP = 20;
        // Scrolling up gives positive deltaY and lowers the offset: one notch gives 20 pixels.
        scrollOffset -= (int) (deltaY * SCROLL_STEP);
        int viewH = PANEL_H - VIEWPORT_Y_TOP_OFFSET - VIEWPORT_BOTTOM_OFFSET;
        // With contentHeight 304 and a 148-tall viewport, the scroll limit is 156; content shorter
        // than the viewport gives 0.
        int maxScroll = Math.max(0, contentHeight - viewH);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
        return true;
    }

    @Override
    public void onClose() {
        // Drops the cached preview entities, which were never added to the level, so the next
        // opening creates fresh ones.
        previewCache.clear();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the shop is open.
        return false;
    }
}

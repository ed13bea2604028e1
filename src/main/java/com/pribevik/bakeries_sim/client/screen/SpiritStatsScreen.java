/*
 * Shows a bread spirit's profile and stat allocation using data the server sends back, and lets
 * the player assign stat points, fill skill slots and rename the spirit. init registers the screen
 * as the response handler and sends a query. onStats stores the reply, resets the local allocation
 * and rebuilds the page widgets. Rendering draws the frame, lets the base class draw widgets, then
 * draws the current page on top, or a loading line while no data has arrived. On the ability page,
 * points are moved locally between tempPoints and tempBonus, and only Confirm sends them, as one
 * SpendStatPointPacket per point. Skill-slot rectangles recorded while the info page is drawn are
 * what mouseClicked tests to open the slot picker, and onClose unregisters the handler.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.network.QuerySpiritStatsPacket;
import com.pribevik.bakeries_sim.network.SpendStatPointPacket;
import com.pribevik.bakeries_sim.network.SpiritStatsResponsePacket;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * 面包精灵属性屏幕（纯代码绘制 + 3D 模型 + 改名 UI）.
 * <p>
 *   两页切换：
 *   <ul>
 *     <li>P0 资料：精灵 3D 模型 / 名字 + 改名按钮 / 等级 / EXP 条 / 技能槽</li>
 *     <li>P1 能力：属性分配（7 项，点「确认」后逐点发包）</li>
 *   </ul>
 * </p>
 * <p>
 *   数据流：
 *   <ul>
 *     <li>onInit → send QuerySpiritStatsPacket</li>
 *     <li>server → client: SpiritStatsResponsePacket → onStats(data)</li>
 *     <li>若 data == null（数据未到达）→ 显示"正在加载..."提示</li>
 *   </ul>
 * </p>
 */
public class SpiritStatsScreen extends Screen implements SpiritStatsResponsePacket.ClientHandler {

    // ==================== 固定尺寸 ====================
    private static final int W = 260;
    /**
     * The panel is fixed at W by H and centred in init, and every layout offset below is relative
     * to panelX/panelY. The bottom button row is placed at H minus 22, so changing H moves it too.
     */
    private static final int H = 240;
    /**
     * The 3D model is clipped to this PORTRAIT_W by PORTRAIT_H box, and the fallback drawing is
     * centred in the same box.
     */
    private static final int PORTRAIT_W = 64;
    private static final int PORTRAIT_H = 80;
    private static final Identifier PORTRAIT_TEX = Identifier.fromNamespaceAndPath("bakeries_sim",
            "textures/gui/spirit_portrait.png");

    // ==================== 状态 ====================
    private SpiritStatsResponsePacket data;
    /**
     * Set in init by centring the panel. For example, a 320-wide window gives panelX = (320 - 260)
     * / 2 = 30.
     */
    private int panelX;
    private int panelY;
    /**
     * Both rendering and mouseClicked branch on this value, and rebuildStatButtons reads it to
     * decide which page widgets to create, so switchPage sets it before rebuilding.
     */
    private int page = 0; // 0=资料, 1=能力

    /**
     * 3D 模型预览用的精灵实体。
     * <p>
     * 首次渲染时懒加载，之后复用，避免每帧重新构造实体。
     * </p>
     */
    private BreadSpiritEntity previewSpirit;

    /** 预览动画计时（当前未使用） */
    private float previewTick = 0.0F;

    /**
     * 渲染帧计数：每 3 帧推进预览精灵 1 个 tick.
     */
    private int previewFrameCounter = 0;

    /**
     * The screen starts with no data; everything data-dependent waits for the first onStats call.
     */
    public SpiritStatsScreen() {
        super(Component.literal("精灵属性"));
    }

    /**
     * Returns the last response stored by onStats, or null before the first one arrives.
     */
    public SpiritStatsResponsePacket getData() {
        return data;
    }

    // ==================== 初始化 / 切换页 ====================
    @Override
    protected void init() {
        // Screen.init can run again, for example after a resize or when a child screen hands
        // control back through setScreen. Each run therefore re-registers the handler and sends a
        // fresh query, which is how a rename or slot change shows up after returning.
        super.init();
        // Stat and rename buttons are not created here. They appear once onStats calls
        // rebuildStatButtons with non-null data.
        this.panelX = (this.width  - W) / 2;
        this.panelY = (this.height - H) / 2;
        // 注册响应处理器
        SpiritStatsResponsePacket.setClientHandler(this);
        // 立即查询数据
        ClientPacketDistributor.sendToServer(new QuerySpiritStatsPacket());

        // Tab 按钮：内容页分类（资料 / 能力）
        int tabY = panelY + 4;
        // The two 80-wide tabs with a 10-pixel gap span from panelX+46 to panelX+216 and end 18
        // pixels below the panel top. Page content therefore starts at panelY+26.
        int tabW = 80, tabH = 14;
        int tabStartX = panelX + 46;
        this.addRenderableWidget(Button.builder(Component.literal("资料"),
                btn -> switchPage(0)).bounds(tabStartX, tabY, tabW, tabH).build());
        this.addRenderableWidget(Button.builder(Component.literal("能力"),
                btn -> switchPage(1)).bounds(tabStartX + tabW + 10, tabY, tabW, tabH).build());

        // ── 底栏按钮（内容区下方）──
        int bottomY = panelY + H - 22;
        // The bottom row sits at panelY+218 and is 16 tall, ending 6 pixels above the panel's
        // bottom edge.
        int bottomH = 16;

        // 「取消」按钮：仅在「能力」页显示，点击取消所有未提交修改
        this.cancelButton = Button.builder(Component.literal("§7↩ 取消"),
                btn -> onCancel())
                .bounds(panelX + 20, bottomY, 54, bottomH).build();
        // The field reference is kept so syncBottomButtonsVisible can hide this button on the info
        // page.
        this.addRenderableWidget(cancelButton);

        // 「确认」按钮：仅在「能力」页显示，点击逐项发包保存
        this.confirmButton = Button.builder(Component.literal("§a✅ 确认"),
                btn -> onConfirm())
                .bounds(panelX + 96, bottomY, 76, bottomH).build();
        // refreshConfirmState later turns this on whenever totalDelta is positive.
        confirmButton.active = false;  // 无修改时禁用
        this.addRenderableWidget(confirmButton);

        // 「关闭」按钮：始终显示，紧靠弹框底部右侧
        this.closeButton = Button.builder(Component.literal("§8关闭"),
                btn -> onClose())
                .bounds(panelX + 194, bottomY, 44, bottomH).build();
        // The close button goes through onClose, so the response handler is cleared before the
        // screen leaves.
        this.addRenderableWidget(closeButton);

        // 初始可见性：仅「能力」页显示取消/确认
        syncBottomButtonsVisible(this.page);
    }

    // ==================== 底栏按钮置顶引用 ====================
    /** 「取消」按钮引用，用于在 rebuild/切页时同步可见性 */
    private Button cancelButton;
    /** 「确认」按钮引用，用于在 rebuild/切页时同步可见性 */
    private Button confirmButton;
    /** 「关闭」按钮引用 */
    private Button closeButton;
    /** 「改名」按钮引用，仅在资料页显示 */
    private Button renameButton;

    /**
     * 同步底栏按钮可见性.
     * <p>
     * 资料页(page=0)：仅显示「关闭」按钮
     * <br>
     * 能力页(page=1)：显示「取消」「确认」「关闭」三者
     * </p>
     *
     * @param currentPage 当前页索引 (0=资料, 1=能力)
     */
    private void syncBottomButtonsVisible(int currentPage) {
        // Only page 1 is treated as the ability page; any other value hides Cancel and Confirm.
        boolean isAbilityPage = (currentPage == 1);

        // The null checks cover calls made before init has created the buttons.
        if (cancelButton != null) {
            cancelButton.visible = isAbilityPage;
        }
        if (confirmButton != null) {
            confirmButton.visible = isAbilityPage;
        }
        if (closeButton != null) {
            closeButton.visible = true;  // 关闭按钮始终可见
        }
    }

    /**
     * The page is assigned first because rebuildStatButtons reads it to decide which widgets to
     * create.
     */
    private void switchPage(int newPage) {
        this.page = newPage;
        // 切到能力页时强制以服务端数据重置一次临时分配状态，丢弃未确认的本地标记
        if (newPage == 1) {
            initTempFromData();
        }
        // Rebuilding removes the previous page's widgets. Leaving page 1 drops the +/- buttons,
        // and entering page 0 with data adds the rename button.
        rebuildStatButtons();
        // After a reset by initTempFromData the delta is zero, so Confirm is disabled on entry to
        // the ability page.
        refreshConfirmState();
        // 底栏按钮随页切换
        syncBottomButtonsVisible(newPage);
    }

    // ==================== 能力分配临时状态（仅 page=1 有效） ====================
    /**
     * 临时加点：每个槽位的加点值。客户端保存，确认后逐项发包。
     * 索引：0=HP,1=ATK,2=DEF,3=SPD,4=CR%,5=EVA%,6=MP
     */
    private final int[] tempBonus = new int[7];
    /**
     * Points still free to spend locally. onPlus and onMinus keep tempPoints plus the sum of
     * (tempBonus[i] minus the server bonus) equal to the server's availablePoints. For example,
     * with 3 available, two clicks on HP plus leave tempPoints at 1 with an HP delta of 2.
     */
    private int tempPoints = 0;
    /**
     * Both lists are kept so the next rebuild can remove these widgets. Index i in each list is
     * the button for stat slot i.
     */
    private final List<Button> plusButtons  = new ArrayList<>();
    private final List<Button> minusButtons = new ArrayList<>();

    /**
     * Resets the local allocation to the server baseline; with no data, every slot and the point
     * pool are set to zero.
     */
    private void initTempFromData() {
        if (data == null) {
            tempPoints = 0;
            for (int i = 0; i < 7; i++) tempBonus[i] = 0;
            return;
        }
        // The slot order here must match getBonusByIndex and the order of SpiritStats.Stat values,
        // because onConfirm sends stats[i] for slot i.
        tempPoints = data.availablePoints();
        tempBonus[0] = data.bonusHp();
        tempBonus[1] = data.bonusAtk();
        tempBonus[2] = data.bonusDef();
        tempBonus[3] = data.bonusSpd();
        tempBonus[4] = data.bonusCr();
        tempBonus[5] = data.bonusEva();
        tempBonus[6] = data.bonusMp();
    }

    /**
     * Recreates the page-specific widgets from scratch, so calling it repeatedly never stacks
     * duplicate buttons.
     */
    private void rebuildStatButtons() {
        // 清理上一次的按钮
        for (Button b : plusButtons)  removeWidget(b);
        for (Button b : minusButtons) removeWidget(b);
        plusButtons.clear();
        minusButtons.clear();
        // 资料页：移除 → 重建改名按钮
        if (renameButton != null) {
            removeWidget(renameButton);
            renameButton = null;
        }
        if (page == 0 && data != null) {
            // 改名按钮挂在资料页名字行右侧
            int portraitY = panelY + 26 + 18;
            int nameRowY = portraitY + 14;
            renameButton = Button.builder(
                    Component.literal("§b✎ 改名"), btn -> openRenameDialog())
                    .bounds(panelX + W - 56, nameRowY - 1, 48, 14)
                    .build();
            this.addRenderableWidget(renameButton);
        }
        // The +/- buttons exist only on the ability page with data loaded, so onPlus and onMinus
        // are never reachable without data.
        if (page != 1 || data == null) return;
        int btnW = 12, btnH = 12;
        // [-][+] 停靠在内容区右侧，与属性行对齐
        int minusX = panelX + W - 52;  // [-] 靠左
        int plusX  = panelX + W - 36;  // [+] 靠右
        // panelY+46 and the 18-pixel step match drawPageStats' first row (content top plus 20) and
        // its row height, so button i lines up with attribute row i.
        int y0     = panelY + 26 + 20;
        SpiritStats.Stat[] stats = SpiritStats.Stat.values();
        for (int i = 0; i < 7; i++) {
            // The loop index is copied to a final local so each lambda captures its own slot.
            final int idx = i;
            Button minus = Button.builder(Component.literal("-"),
                    btn -> onMinus(idx))
                    .bounds(minusX, y0 + i * 18, btnW, btnH).build();
            Button plus = Button.builder(Component.literal("+"),
                    btn -> onPlus(idx))
                    .bounds(plusX, y0 + i * 18, btnW, btnH).build();
            this.addRenderableWidget(minus);
            this.addRenderableWidget(plus);
            minusButtons.add(minus);
            plusButtons.add(plus);
        }
    }

    /**
     * Plus is limited only by the free point pool; one point moves from tempPoints into the chosen
     * slot.
     */
    private void onPlus(int idx) {
        if (tempPoints <= 0) return;
        tempBonus[idx]++;
        tempPoints--;
        refreshConfirmState();
    }

    /**
     * Minus can only take back points added in this session, because the server bonus is the
     * floor.
     */
    private void onMinus(int idx) {
        if (data == null) return;
        // 不得低于服务端基线（已确认的分配）
        int serverBonus = getBonusByIndex(idx);
        if (tempBonus[idx] <= serverBonus) return;
        // For example, with a server HP bonus of 3 and a local value of 5, two presses of minus
        // are allowed and a third is ignored.
        tempBonus[idx]--;
        tempPoints++;
        refreshConfirmState();
    }

    /** 总差值（仅加法可正）。 */
    private int totalDelta() {
        if (data == null) return 0;
        int t = 0;
        for (int i = 0; i < 7; i++) t += (tempBonus[i] - getBonusByIndex(i));
        return t;
    }

    /**
     * Confirm is enabled only while at least one unsent point exists.
     */
    private void refreshConfirmState() {
        if (confirmButton == null) return;
        confirmButton.active = totalDelta() > 0;
    }

    /**
     * 确认按钮：逐项发送 SpendStatPointPacket，每个包对应 1 点增量。
     * 全部发完后关闭屏幕。
     */
    private void onConfirm() {
        // Nothing is sent without data or when no point was added.
        if (data == null) return;
        int total = totalDelta();
        if (total <= 0) return;
        // Slot i maps to stats[i], relying on the enum order matching the tempBonus index order.
        SpiritStats.Stat[] stats = SpiritStats.Stat.values();
        for (int i = 0; i < 7; i++) {
            int serverBonus = getBonusByIndex(i);
            // Per-slot increase over the server value; the inner loop runs once per point, so an
            // HP delta of 2 sends two HP packets.
            int delta = tempBonus[i] - serverBonus;
            for (int n = 0; n < delta; n++) {
                // Each packet carries a single stat, with no count, so the server receives one
                // spend request per point.
                ClientPacketDistributor.sendToServer(SpendStatPointPacket.of(stats[i]));
            }
        }
        // The screen closes right after sending, which clears the handler, so any reply arriving
        // later is not delivered to this screen.
        onClose();
    }

    /** 取消按钮：丢弃所有未提交的临时分配，恢复到服务端基线。 */
    private void onCancel() {
        // Restores the server baseline and then disables Confirm, since the delta becomes zero.
        initTempFromData();
        refreshConfirmState();
    }

    // ==================== ClientHandler ====================
    @Override
    public void onStats(SpiritStatsResponsePacket packet) {
        // Every reply replaces the data and resets the local allocation, so unconfirmed points are
        // discarded whenever a response arrives.
        this.data = packet;
        initTempFromData();
        // Buttons are rebuilt here because data has just become non-null, which is the condition
        // for creating the rename and +/- buttons.
        rebuildStatButtons();
        refreshConfirmState();
    }

    // ==================== 渲染 ====================
    /** 当前帧鼠标悬停命中的技能槽（用于在渲染末阶段画提示气泡） */
    private SpiritSkill hoverSkill;
    /**
     * The hover fields are cleared at the start of each frame and filled by
     * addSkillSlot/addPassiveSlot during drawing. drawPageInfo then draws at most one tooltip,
     * preferring the skill tooltip.
     */
    private int hoverSkillLevel;
    private int hoverMouseX, hoverMouseY;
    /** 当前帧鼠标悬停命中的被动槽 */
    private SpiritPassive hoverPassive;
    private int hoverPassiveLevel;

    /**
     * 命中技能槽的辅助记录（在 render 与 click 共用）.
     * <p>矩形 {@code [x1, y1, x2, y2]} + 槽位类型（0/1 主动，2/3 被动）.</p>
     */
    private final List<int[]> slotRects = new ArrayList<>();

    /**
     * Draws in a fixed order: panel frame, then widgets via super, then page content, so text and
     * tooltips drawn last sit above the buttons.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // Clearing the hover fields first means a tooltip shows only if the mouse is over a filled
        // slot in this frame.
        hoverSkill = null;
        hoverPassive = null;
        // Modern frame
        g.fill(panelX, panelY, panelX + W, panelY + H, 0xFF1A1A1A);
        // The inner fill is inset by one pixel, and four one-pixel strips then form the border
        // inside it.
        g.fill(panelX + 1, panelY + 1, panelX + W - 1, panelY + H - 1, 0xFF252525);
        g.fill(panelX + 1, panelY + 1, panelX + W - 1, panelY + 2, 0xFF373737);
        g.fill(panelX + 1, panelY + H - 2, panelX + W - 1, panelY + H - 1, 0xFF373737);
        g.fill(panelX + 1, panelY + 1, panelX + 2, panelY + H - 1, 0xFF373737);
        g.fill(panelX + W - 2, panelY + 1, panelX + W - 1, panelY + H - 1, 0xFF373737);

        // Widgets are drawn before the page content, so tooltips drawn later in drawPageInfo cover
        // the buttons.
        super.extractRenderState(g, mx, my, pt);

        if (this.data == null) {
            // 数据未到达
            String msg = "§7正在加载...";
            // Centres the message horizontally. A 60-pixel-wide message lands at panelX + 100.
            int mw = font.width(msg);
            g.text(font, Component.literal(msg),
                    panelX + (W - mw) / 2, panelY + 100, 0xFFFFFFFF, false);
            return;
        }

        // Content begins 26 pixels below the panel top, below the tab row.
        int y = panelY + 26;
        // Any page value other than 0 or 1 draws only the frame and widgets.
        switch (page) {
            case 0 -> drawPageInfo(g, y, mx, my);
            case 1 -> drawPageStats(g, y);
        }
    }

    // =====================================================================
    // P0 资料页
    // =====================================================================
    /**
     * 资料页渲染：
     * <p>
     *   左侧 64×80 立绘（3D 模型，失败时画占位图），右侧等级 / 名字 / 皮肤 / 种类 / EXP 条，
     *   下方 4 个技能槽（主一/主二 + 被一/被二），点击槽位打开选择子屏。
     * </p>
     */
    private void drawPageInfo(GuiGraphicsExtractor g, int y, int mx, int my) {
        // —— 立绘 3D 模型 ——
        int portraitX = panelX + 8;
        // The portrait's top edge is aligned with the level line on the right.
        int portraitY = y;

        // 模型背景框
        g.fill(portraitX - 1, portraitY - 1, portraitX + PORTRAIT_W + 1, portraitY + PORTRAIT_H + 1, 0xFF373737);
        g.fill(portraitX,     portraitY,     portraitX + PORTRAIT_W,     portraitY + PORTRAIT_H,     0xFF1A1A1A);

        // 尝试渲染 3D 精灵模型，失败则回退到 2D 占位
        boolean renderOk = false;
        // Either an exception or a false return from the 3D path falls through to the placeholder
        // drawing.
        try {
            renderOk = renderSpiritPortrait3D(g, portraitX, portraitY);
        } catch (Exception e) {
            com.pribevik.bakeries_sim.BakeriesSimulation.LOGGER.warn(
                    "[SpiritStatsScreen] 动态模型渲染失败: " + e);
        }
        if (!renderOk) {
            drawPlaceholderPortrait(g, portraitX, portraitY);
        }

        // —— 右侧信息 ——
        int x = portraitX + PORTRAIT_W + 10;
        // Info rows step by 13 pixels, while the level line above them takes 14.
        int lineH = 13;
        // 等级（横条边框）
        g.fill(x - 1, y - 2, x + 50, y + 11, 0xFF2D2D2D);
        g.text(font, Component.literal("§eLv." + this.data.level()), x, y, 0xFFFFFFFF, false);
        // The name row starts at panelY+40.
        y += 14;
        addRow(g, x, y, "§7名字", "§f" + this.data.spiritName()); y += lineH;
        addRow(g, x, y, "§7皮肤", "§b" + getSkinDisplayName(this.data.skinId())); y += lineH;
        // Species depends only on level: 20 or more gives the first name, 10 to 19 the second, and
        // anything lower the third. For example, level 15 shows the second name.
        String species = this.data.level() >= 20 ? "金装面包精灵"
                       : this.data.level() >= 10 ? "糖霜面包精灵" : "原味面包精灵";
        addRow(g, x, y, "§7种类", "§f" + species);

        // EXP 条（横跨右侧信息区）
        int barX = x, barY = y + 20;
        // The bar spans from x to 8 pixels before the panel's right edge. With x = panelX+82 that
        // gives 260 - 82 - 8 = 170 pixels.
        int barW = W - (barX - panelX) - 8;
        int barH = 7;
        g.fill(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF373737);
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF3A2A00);
        // exp and expToNext are kept as long, so barW * cur is computed in long and does not
        // overflow for large values.
        long cur = this.data.exp(), need = this.data.expToNext();
        // This guard prevents division by zero; when expToNext is zero or negative the bar stays
        // empty.
        if (need > 0) {
            // The fill is proportional and clamped to the bar. For example, 50/200 of 170 gives 42
            // pixels, and 300/200 clamps to 170.
            int fill = (int) Math.min(barW, barW * cur / need);
            g.fill(barX, barY, barX + fill, barY + barH, 0xFFFFD55A);
        }
        // The numeric label sits 9 pixels above the bar.
        g.text(font, Component.literal("§f" + cur + " / " + need + " EXP"), barX, barY - 9, 0xFFFFFFFF, false);
        // 剩余等级点
        g.text(font, Component.literal("§7剩余等级点: §e" + this.data.availablePoints() + " §7(每升+3)"),
                x, barY + barH + 4, 0xFFFFFFFF, false);

        // ── 4 个技能槽位（主一/主二 + 被一/被二）──
        int slotY = barY + barH + 16;
        // Rows advance by 12 pixels while each background is 13 tall, so neighbouring rows overlap
        // by one pixel.
        int slotH = 12;
        // Rectangles are rebuilt every frame, so clicks always test the layout drawn last;
        // mouseClicked ignores them off page 0.
        slotRects.clear();
        // A blank or unparsable id becomes null, and the slot then shows as empty.
        com.pribevik.bakeries_sim.spirit.data.SpiritSkill s0 =
                safeParseSkill(this.data.activeSlot0());
        com.pribevik.bakeries_sim.spirit.data.SpiritSkill s1 =
                safeParseSkill(this.data.activeSlot1());
        com.pribevik.bakeries_sim.spirit.data.SpiritPassive p0 =
                safeParsePassive(this.data.passiveSlot0());
        com.pribevik.bakeries_sim.spirit.data.SpiritPassive p1 =
                safeParsePassive(this.data.passiveSlot1());

        // 同步技能等级（从 learned 列表查）
        int lv0 = s0 == null ? 0 : getLevel(s0, this.data.parsedLearnedSkills());
        // Passive levels are looked up later, inside addPassiveSlot.
        int lv1 = s1 == null ? 0 : getLevel(s1, this.data.parsedLearnedSkills());

        // 主一
        addSkillSlot(g, panelX + 12, slotY, "§c主一", s0, lv0, mx, my);
        // Each entry holds [x1, y1, x2, y2, slotType], and the box matches the slot background: x2
        // = panelX+252 equals x + W - 20. openSlotPicker decodes slotType 0 to 3.
        slotRects.add(new int[] { panelX + 12 - 1, slotY - 1, panelX + 12 + W - 20, slotY + slotH, 0 });
        slotY += slotH;
        // 主二
        addSkillSlot(g, panelX + 12, slotY, "§c主二", s1, lv1, mx, my);
        slotRects.add(new int[] { panelX + 12 - 1, slotY - 1, panelX + 12 + W - 20, slotY + slotH, 1 });
        slotY += slotH;
        // 被一
        addPassiveSlot(g, panelX + 12, slotY, "§9被一", p0, mx, my);
        slotRects.add(new int[] { panelX + 12 - 1, slotY - 1, panelX + 12 + W - 20, slotY + slotH, 2 });
        slotY += slotH;
        // 被二
        addPassiveSlot(g, panelX + 12, slotY, "§9被二", p1, mx, my);
        slotRects.add(new int[] { panelX + 12 - 1, slotY - 1, panelX + 12 + W - 20, slotY + slotH, 3 });

        // 最后绘制悬停气泡（z 序在所有按钮之上）
        if (hoverSkill != null) {
            drawSkillTooltip(g, hoverSkill, hoverSkillLevel, hoverMouseX, hoverMouseY);
        } else if (hoverPassive != null) {
            drawPassiveTooltip(g, hoverPassive, hoverPassiveLevel, hoverMouseX, hoverMouseY);
        }
    }

    /** 搭建好 3D 模型 RenderState 后渲染，失败返回 false，成功返回 true */
    private boolean renderSpiritPortrait3D(GuiGraphicsExtractor g, int portraitX, int portraitY) {
        // The preview entity is created in, and rendered from, the client's current level.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Without a client level no entity can be created, so the placeholder is drawn instead.
        if (mc.level == null) return false;

        // 懒加载：首次调用时创建缓存实体（后续复用）
        if (previewSpirit == null) {
            // The entity is only constructed through its registered type, not added to the level,
            // and is then kept for reuse across frames.
            previewSpirit = com.pribevik.bakeries_sim.registry.ModEntityTypes.BREAD_SPIRIT.get()
                    .create(mc.level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
            // If creation fails, previewSpirit stays null and the next frame tries again.
            if (previewSpirit == null) return false;
            previewSpirit.setUiPreviewOnly(true);
            // 使用一个不易与真实实体冲突的 ID（Integer.MAX_VALUE - 100）
            previewSpirit.setId(Integer.MAX_VALUE - 100);
        }

        // 按当前数据同步精灵皮肤
        if (data != null && data.skinId() != null && !data.skinId().isBlank()) {
            // The skin is re-applied every frame from the current data; a blank or null skin id
            // leaves the previous skin in place.
            previewSpirit.setSpiritSkin(data.skinId());
        }
        try {
            // partialTick：直接使用游戏时钟的分数部分
            // 每 3 帧推进 1 tick，放慢预览动画节奏
            float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            // tickCount drives the model's animation. Counting frames instead of time means the
            // animation speed depends on the frame rate: at 60 frames per second it advances 20
            // ticks per second.
            previewFrameCounter++;
            if (previewFrameCounter >= 3) {
                previewSpirit.tickCount++;
                previewFrameCounter = 0;
            }
            // xAngle 0 keeps the body facing straight out. yAngle 0.5 becomes a 10-degree pitch
            // once multiplied by 20; size is the render scale passed to g.entity.
            float xAngle = 0f;
            float yAngle = 0.5f;
            int size = 30;
            float offsets = 0f;
            // Half turns about Z and then Y orient the model for drawing in GUI space.
            org.joml.Quaternionf rotation = new org.joml.Quaternionf().rotateZ(3.1415927f).rotateY(3.1415927f);
            // 0.5 times 20 gives 10 degrees, converted to radians with pi/180.
            org.joml.Quaternionf xRotation = new org.joml.Quaternionf().rotateX(yAngle * 20f * 0.017453292f);
            rotation.mul(xRotation);
            net.minecraft.client.renderer.entity.EntityRenderDispatcher erd = mc.getEntityRenderDispatcher();
            // The renderer is looked up for this entity, and its render state is built from the
            // entity at the current partial tick.
            net.minecraft.client.renderer.entity.EntityRenderer renderer = erd.getRenderer(previewSpirit);
            net.minecraft.client.renderer.entity.state.EntityRenderState state =
                    renderer.createRenderState(previewSpirit, partialTick);
            // Only living-entity states carry body and head rotation, so the fixed pose is applied
            // only to them.
            if (state instanceof net.minecraft.client.renderer.entity.state.LivingEntityRenderState livingState) {
                livingState.bodyRot = 180.0f + xAngle * 20.0f;
                livingState.yRot = xAngle * 20.0f;
                livingState.xRot = (livingState.pose == net.minecraft.world.entity.Pose.FALL_FLYING)
                        ? 0.0F : -yAngle * 20.0F;
                // Dividing the box by the state's scale and then setting scale to 1 draws the
                // model at its unscaled size. For example, scale 2 with box height 1.8 becomes 0.9
                // at scale 1.
                livingState.boundingBoxWidth /= livingState.scale;
                livingState.boundingBoxHeight /= livingState.scale;
                livingState.scale = 1.0F;
            }
            // The name tag is cleared so no floating name is drawn inside the portrait.
            state.nameTag = null;
            // Shifting the model up by half its box height centres it vertically in the portrait.
            org.joml.Vector3f translation = new org.joml.Vector3f(0f, state.boundingBoxHeight / 2f + offsets, 0f);
            // The last four arguments are the portrait rectangle, which bounds where the model is
            // drawn.
            g.entity(state, (float) size, translation, rotation, xRotation,
                    portraitX, portraitY, portraitX + PORTRAIT_W, portraitY + PORTRAIT_H);
            return true;
        } catch (Throwable t) {
            BakeriesSimulation.LOGGER.warn("[SpiritStatsScreen] 3D 模型渲染失败: " + t);
            return false;
        }
    }

    /** 绘制占位立绘 */
    private void drawPlaceholderPortrait(GuiGraphicsExtractor g, int x, int y) {
        // The centre is (x+32, y+40). All shapes stay within 22 pixels horizontally and 16
        // vertically of it, well inside the 64 by 80 box.
        int cx = x + PORTRAIT_W / 2;
        int cy = y + PORTRAIT_H / 2;

        // 面包精灵 Q 版立绘占位（纯几何图形）
        // 面包身体（棕色圆角矩形）
        g.fill(cx - 22, cy - 16, cx + 22, cy + 16, 0xFF8B6F47);
        // The three nested rectangles shrink by 2 pixels per side, forming a stepped outline
        // around the body.
        g.fill(cx - 20, cy - 14, cx + 20, cy + 14, 0xFFD8A878);
        g.fill(cx - 18, cy - 12, cx + 18, cy + 12, 0xFFE8B888);
        // 小眼睛
        g.fill(cx - 8, cy - 3, cx - 4, cy + 1, 0xFF000000);
        g.fill(cx + 4, cy - 3, cx + 8, cy + 1, 0xFF000000);
        // 腮红
        g.fill(cx - 14, cy - 10, cx - 8, cy - 7, 0xFFFFE8C0);
        // 嘴巴
        g.fill(cx - 4, cy + 5, cx + 4, cy + 7, 0xFF6B4226);
    }

    // =====================================================================
    // P1 能力页（属性 7 项 + 等级分配点）
    // =====================================================================
    /**
     * 属性页渲染。
     * <p>
     *   顶部显示剩余等级点，下面 7 行依次为：属性名 + 总值 + 「[已加:N]」计数，
     *   每行右侧的 [-][+] 按钮由 rebuildStatButtons 创建。
     * </p>
     */
    private void drawPageStats(GuiGraphicsExtractor g, int y) {
        // Rows start 14 pixels in from the panel's left edge.
        int x  = panelX + 14;
        // Must match the 18-pixel step used for the +/- buttons in rebuildStatButtons.
        int lh = 18;

        // 剩余等级点提示
        g.fill(x - 2, y - 2, x + 110, y + 13, 0xFF3A2A00);
        // Shows the local tempPoints, so the number drops as plus is pressed, before anything is
        // sent.
        g.text(font, Component.literal("§e剩余等级点: " + tempPoints + " §7(每升+3)"),
                x, y + 1, 0xFFFFFFFF, false);
        // After this, the first row is at content top plus 20, where rebuildStatButtons places the
        // first button pair.
        y += 20;

        // The row order must match the tempBonus indices. The totals come from the server, so they
        // stay the same while allocating; only the added counter on the right changes.
        String[][] attrs = {
            {"§a生命", String.valueOf(data.hp())},
            {"§c攻击", String.valueOf(data.atk())},
            {"§9防御", String.valueOf(data.def())},
            {"§b速度", String.valueOf(data.spd())},
            {"§e暴击", data.crPercent() + "%"},
            {"§d闪避", data.evaPercent() + "%"},
            {"§3魔力", String.valueOf(data.mp())}
        };
        for (int i = 0; i < attrs.length; i++) {
            String[] attr = attrs[i];
            // Row backgrounds stop at panelX + 14 + 192, leaving room on the right for the button
            // pair.
            g.fill(x - 2, y - 1, x + W - 68, y + lh - 2, 0xFF2F2F2F);
            // 左侧：属性名
            g.text(font, Component.literal(attr[0]), x, y + 2, 0xFFFFFFFF, false);
            // Formatting codes are stripped before measuring: the regex removes each section sign
            // and the character after it, which take no width on screen.
            int labelW = font.width(attr[0].replaceAll("§.", ""));
            // 属性总值
            g.text(font, Component.literal("§f" + attr[1]), x + labelW + 6, y + 2, 0xFFFFFFFF, false);
            // 右侧：加点计数器 "[已加:N]"
            g.text(font, Component.literal("§7[已加:" + tempBonus[i] + "]"),
                    x + W - 130, y + 2, 0xFFFFFFFF, false);
            // Next row; seven rows of 18 fit between panelY+46 and the bottom button row.
            y += lh;
        }
    }

    /**
     * Returns the server-confirmed bonus for a slot. Out-of-range indices give 0, and so does
     * missing data.
     */
    private int getBonusByIndex(int idx) {
        if (data == null) return 0;
        return switch (idx) {
            case 0 -> data.bonusHp();
            case 1 -> data.bonusAtk();
            case 2 -> data.bonusDef();
            case 3 -> data.bonusSpd();
            case 4 -> data.bonusCr();
            case 5 -> data.bonusEva();
            case 6 -> data.bonusMp();
            default -> 0;
        };
    }

    /** 读技能等级；不存在返回 0 */
    private int getLevel(com.pribevik.bakeries_sim.spirit.data.SpiritSkill s,
                         java.util.List<String[]> learned) {
        // Each learned entry is read as [id, level]. The first entry whose id parses to this skill
        // decides the result, and entries whose id or level fails to parse are skipped.
        for (String[] sk : learned) {
            try {
                if (com.pribevik.bakeries_sim.spirit.data.SpiritSkill.parse(sk[0]) == s) {
                    return Integer.parseInt(sk[1]);
                }
            } catch (Exception ignore) {}
        }
        // A skill that does not appear in the learned list reports level 0.
        return 0;
    }

    /** 被动技能同理（使用 SpiritPassive.parse） */
    private int getPassiveLevel(com.pribevik.bakeries_sim.spirit.data.SpiritPassive p,
                                 java.util.List<String[]> learned) {
        // Same lookup as getLevel, using the passive parser.
        for (String[] sk : learned) {
            try {
                if (com.pribevik.bakeries_sim.spirit.data.SpiritPassive.parse(sk[0]) == p) {
                    return Integer.parseInt(sk[1]);
                }
            } catch (Exception ignore) {}
        }
        return 0;
    }

    /**
     * 将学过的技能按等级降序排列。
     * <p>
     *   排序规则：等级高的优先；同等级保持原顺序。
     * </p>
     */
    private java.util.List<com.pribevik.bakeries_sim.spirit.data.SpiritSkill>
    rankByLevel(java.util.List<String[]> learned) {
        // Entries with ids that fail to parse are dropped before sorting.
        java.util.List<com.pribevik.bakeries_sim.spirit.data.SpiritSkill> result = new java.util.ArrayList<>();
        for (String[] sk : learned) {
            try {
                result.add(com.pribevik.bakeries_sim.spirit.data.SpiritSkill.parse(sk[0]));
            } catch (Exception ignore) {}
        }
        // Negating the level sorts from high to low. List.sort is stable, so equal levels keep
        // their input order.
        result.sort(Comparator.comparingInt(s -> -getLevel(s, learned)));
        return result;
    }

    /**
     * 被动技能排序（按等级降序，与 rankByLevel 同理）.
     */
    private java.util.List<String[]> rankPassiveByLevel(java.util.List<String[]> learned) {
        // Sorting a copy leaves the caller's list in its original order. Entries whose level does
        // not parse compare as equal to others.
        java.util.List<String[]> copy = new java.util.ArrayList<>(learned);
        copy.sort((a, b) -> {
            try {
                return Integer.compare(
                        Integer.parseInt(b[1]), Integer.parseInt(a[1]));
            } catch (Exception e) {
                return 0;
            }
        });
        return copy;
    }

    /** 安全解析主动技能 id；null/空/非法 → null */
    private com.pribevik.bakeries_sim.spirit.data.SpiritSkill safeParseSkill(String raw) {
        // Blank input is rejected before parse is called, so parse never sees an empty id.
        if (raw == null || raw.isBlank()) return null;
        try {
            return com.pribevik.bakeries_sim.spirit.data.SpiritSkill.parse(raw);
        } catch (Exception e) {
            return null;
        }
    }

    /** 安全解析被动技能 id；null/空/非法 → null */
    private com.pribevik.bakeries_sim.spirit.data.SpiritPassive safeParsePassive(String raw) {
        // Same rules as safeParseSkill, applied to passive ids.
        if (raw == null || raw.isBlank()) return null;
        try {
            return com.pribevik.bakeries_sim.spirit.data.SpiritPassive.parse(raw);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Slot clicks are tested before the widgets and consume the event, so a hit never reaches the
     * buttons. Bounds are inclusive on all sides, and the first matching rectangle wins.
     */
    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean isDoubleClick) {
        // 槽位点击 — 打开子屏 SpiritSlotPicker
        if (data != null && page == 0) {
            // The click is tested against the rectangles recorded in the last rendered frame.
            double mx = event.x(), my = event.y();
            for (int[] rect : slotRects) {
                if (mx >= rect[0] && mx <= rect[2] && my >= rect[1] && my <= rect[3]) {
                    int slotType = rect[4];
                    openSlotPicker(slotType);
                    return true;
                }
            }
        }
        return super.mouseClicked(event, isDoubleClick);
    }

    /** 打开「选技能/被动」子界面 */
    private void openSlotPicker(int slotType) {
        if (data == null) return;
        // Types 0 and 1 are active slots; 2 and 3 are passive slots.
        boolean isActive = (slotType == 0 || slotType == 1);
        // Even types map to slot index 0 and odd types to 1. For example, type 3 opens passive
        // slot 1.
        int slotIndex    = (slotType == 0 || slotType == 2) ? 0 : 1;
        // Passing this screen as parent lets the picker return here; init then re-runs and queries
        // fresh data.
        net.minecraft.client.Minecraft.getInstance().setScreen(
                new SpiritSlotPickerScreen(this, isActive, slotIndex,
                        data.parsedLearnedSkills(), data.parsedLearnedPassives()));
    }

    /** 绘制主动技能槽行（在 drawPageInfo 中使用） */
    private void addSkillSlot(GuiGraphicsExtractor g,
                               int x, int y, String label,
                               com.pribevik.bakeries_sim.spirit.data.SpiritSkill s,
                               int lv, int mx, int my) {
        // The background covers the same box that slotRects and the hover test use.
        g.fill(x - 1, y - 1, x + W - 20, y + 12, 0xFF1A1A1A);
        g.fill(x, y, x + W - 21, y + 11, 0xFF2F2F2F);
        g.text(font, Component.literal(label), x + 2, y + 1, 0xFFFFFFFF, false);
        // The text starts 6 pixels after the label's visible width.
        int labelW = font.width(label.replaceAll("§.", "")) + 6;
        if (s == null) {
            g.text(font, Component.literal("§7(空闲)"), x + labelW, y + 1, 0xFFFFFFFF, false);
        } else {
            // The rarity code comes after the white code, so the skill name takes the rarity
            // colour.
            String text = "§f" + rarityColor(s.rarity())
                    + s.displayName() + " §eLv." + lv
                    + " §8" + s.element().displayName();
            g.text(font, Component.literal(text), x + labelW, y + 1, 0xFFFFFFFF, false);
            // 悬停判定 → 渲染末阶段画详情气泡
            if (mx >= x - 1 && mx <= x + W - 20 && my >= y - 1 && my <= y + 12) {
                hoverSkill = s;
                hoverSkillLevel = lv;
                hoverMouseX = mx;
                hoverMouseY = my;
            }
        }
    }

    /** 悬停技能详情气泡 — 末帧画一次，z 序在所有按钮之上 */
    private void drawSkillTooltip(GuiGraphicsExtractor g,
                                    com.pribevik.bakeries_sim.spirit.data.SpiritSkill skill,
                                    int curLv, int mx, int my) {
        // Tooltip lines are built by SkillTooltipHelper from the skill and its current level.
        java.util.List<net.minecraft.network.chat.Component> lines =
                com.pribevik.bakeries_sim.spirit.data.SkillTooltipHelper
                        .buildTooltip(skill, curLv);
        // The bubble width follows the widest rendered line.
        int maxWidth = 0;
        for (net.minecraft.network.chat.Component line : lines) {
            int w = font.width(line);
            if (w > maxWidth) maxWidth = w;
        }
        // 气泡尺寸 + 边距
        int padding = 4;
        int lh = 11;
        int tw = maxWidth + padding * 2;
        // For example, three lines give 3 * 11 + 8 = 41 pixels of height.
        int th = lines.size() * lh + padding * 2;
        // 调整坐标让气泡不超出屏幕
        int tx = mx + 12;
        int ty = my - 4;
        // If the bubble would pass the right edge it flips to the cursor's left side. For example,
        // on a 400-wide screen with mx = 350 and width 100, tx becomes 242.
        if (tx + tw > this.width) tx = mx - tw - 8;
        // The bottom is clamped to 2 pixels above the screen edge, and the next line stops it from
        // going above the top.
        if (ty + th > this.height) ty = this.height - th - 2;
        if (ty < 0) ty = 0;
        // The dark backing extends one pixel past the bubble, and the four strips that follow draw
        // the border.
        g.fill(tx - 1, ty - 1, tx + tw + 1, ty + th + 1, 0xF0000000);
        g.fill(tx, ty, tx + tw, ty + 1, 0xFF373737);
        g.fill(tx, ty + th - 1, tx + tw, ty + th, 0xFF373737);
        g.fill(tx, ty, tx + 1, ty + th, 0xFF373737);
        g.fill(tx + tw - 1, ty, tx + tw, ty + th, 0xFF373737);
        int textY = ty + padding;
        for (net.minecraft.network.chat.Component line : lines) {
            g.text(font, line, tx + padding, textY, 0xFFFFFFFF, false);
            textY += lh;
        }
    }

    /** 绘制被动技能槽行 */
    private void addPassiveSlot(GuiGraphicsExtractor g,
                                 int x, int y, String label,
                                 com.pribevik.bakeries_sim.spirit.data.SpiritPassive p,
                                 int mx, int my) {
        // Same layout and hover box as addSkillSlot, minus the rarity colour and element.
        g.fill(x - 1, y - 1, x + W - 20, y + 12, 0xFF1A1A1A);
        g.fill(x, y, x + W - 21, y + 11, 0xFF2F2F2F);
        g.text(font, Component.literal(label), x + 2, y + 1, 0xFFFFFFFF, false);
        int labelW = font.width(label.replaceAll("§.", "")) + 6;
        if (p == null) {
            g.text(font, Component.literal("§7(空闲)"), x + labelW, y + 1, 0xFFFFFFFF, false);
        } else {
            // The passive level is looked up every frame from the learned-passives list; a passive
            // not found there shows Lv.0.
            int lv = getPassiveLevel(p, this.data.parsedLearnedPassives());
            String text = "§f" + p.displayName() + " §eLv." + lv;
            g.text(font, Component.literal(text), x + labelW, y + 1, 0xFFFFFFFF, false);
            if (mx >= x - 1 && mx <= x + W - 20 && my >= y - 1 && my <= y + 12) {
                hoverPassive = p;
                hoverPassiveLevel = lv;
                hoverMouseX = mx;
                hoverMouseY = my;
            }
        }
    }

    /** 悬停被动详情气泡（简易：displayName + 描述） */
    private void drawPassiveTooltip(GuiGraphicsExtractor g,
                                     com.pribevik.bakeries_sim.spirit.data.SpiritPassive p,
                                     int curLv, int mx, int my) {
        // The passive tooltip has two lines: name with level, then the description.
        java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        lines.add(Component.literal("§f" + p.displayName() + " §eLv." + curLv));
        lines.add(Component.literal("§7" + p.description()));
        int maxWidth = 0;
        for (net.minecraft.network.chat.Component line : lines) {
            int w = font.width(line);
            if (w > maxWidth) maxWidth = w;
        }
        int padding = 4;
        int lh = 11;
        int tw = maxWidth + padding * 2;
        int th = lines.size() * lh + padding * 2;
        int tx = mx + 12;
        int ty = my - 4;
        // Uses the same edge flipping and clamping as drawSkillTooltip.
        if (tx + tw > this.width) tx = mx - tw - 8;
        if (ty + th > this.height) ty = this.height - th - 2;
        if (ty < 0) ty = 0;
        g.fill(tx - 1, ty - 1, tx + tw + 1, ty + th + 1, 0xF0000000);
        g.fill(tx, ty, tx + tw, ty + 1, 0xFF373737);
        g.fill(tx, ty + th - 1, tx + tw, ty + th, 0xFF373737);
        g.fill(tx, ty, tx + 1, ty + th, 0xFF373737);
        g.fill(tx + tw - 1, ty, tx + tw, ty + th, 0xFF373737);
        int textY = ty + padding;
        for (net.minecraft.network.chat.Component line : lines) {
            g.text(font, line, tx + padding, textY, 0xFFFFFFFF, false);
            textY += lh;
        }
    }

    // =====================================================================
    // 通用：信息行
    // =====================================================================
    private void addRow(GuiGraphicsExtractor g, int x, int y, String label, String value) {
        // The value is drawn 6 pixels after the label's visible width.
        g.text(font, Component.literal(label), x, y, 0xFFFFFFFF, false);
        int labelW = font.width(label.replaceAll("§.", ""));
        g.text(font, Component.literal(value), x + labelW + 6, y, 0xFFFFFFFF, false);
    }

    /** 稀有度颜色前缀 */
    private String rarityColor(com.pribevik.bakeries_sim.spirit.data.SpiritSkill.SkillRarity r) {
        // As a switch expression with no default, it must list every SkillRarity constant to
        // compile.
        return switch (r) {
            case COMMON    -> "§f";
            case RARE      -> "§b";
            case EPIC      -> "§d";
            case LEGENDARY -> "§6";
        };
    }

    // =====================================================================
    // 工具
    // =====================================================================
    private String getSkinDisplayName(String skinId) {
        // Null, blank and the one named default id share a fixed display name; any other id is
        // shown as-is.
        if (skinId == null || skinId.isBlank() || skinId.equals("sweet_dough_default"))
            return "默认·甜面团";
        // 其他皮肤直接显示 ID
        return skinId;
    }

    /**
     * Clearing the handler first stops later responses from being delivered to a screen that is no
     * longer shown.
     */
    @Override
    public void onClose() {
        SpiritStatsResponsePacket.clearClientHandler();
        super.onClose();
    }

    // =====================================================================
    // 改名（提交 RenameSpiritPacket 到服务端）
    // =====================================================================

    /** 打开改名输入窗：当前名字预填，最多 16 字符，「恢复默认」按钮一键清空。 */
    private void openRenameDialog() {
        // No dialog opens before data has arrived.
        if (this.data == null) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // 默认名不预填，输入框留空
        String current = this.data.spiritName();
        // When the current name equals the default name, the box starts empty.
        String initialValue = "面包小子".equals(current) ? "" : current;
        // The dialog keeps this screen as parent and returns to it through setScreen, which
        // re-runs init and re-queries.
        mc.setScreen(new RenameDialogScreen(this, initialValue));
    }

    /**
     * 改名输入窗（独立 Screen class）。
     * <p>
     * 简单的弹框式 EditBox，点【确认】发包并返回上级屏；点【取消】直接返回；
     * 点【恢复默认】清空 EditBox 内容，确认后即提交空名字。
     * </p>
     */
    public static final class RenameDialogScreen extends Screen {
        /**
         * The screen to show again after confirming or cancelling.
         */
        private final SpiritStatsScreen parent;
        private final String initialValue;
        private net.minecraft.client.gui.components.EditBox editBox;

        public RenameDialogScreen(SpiritStatsScreen parent, String initialValue) {
            super(Component.literal("§b给精灵改名"));
            this.parent = parent;
            this.initialValue = initialValue;
        }

        @Override
        protected void init() {
            super.init();
            // 名字输入框 — 居中，~200px 宽
            int boxW = 200, boxH = 20;
            int cx = this.width / 2, cy = this.height / 2;
            this.editBox = new net.minecraft.client.gui.components.EditBox(
                    this.font, cx - boxW / 2, cy - 10, boxW, boxH,
                    Component.literal("新名字"));
            // The field accepts at most 16 characters, matching the limit in the hint text.
            this.editBox.setMaxLength(16);
            // A null initial value is shown as an empty box.
            this.editBox.setValue(initialValue == null ? "" : initialValue);
            this.editBox.setFocused(true);
            this.addRenderableWidget(this.editBox);
            // Setting initial focus lets the player type straight away without clicking the field.
            this.setInitialFocus(this.editBox);

            // 三个按钮：确认 / 取消 / 恢复默认（围绕输入框居中）
            int btnY = cy + 20;
            this.addRenderableWidget(Button.builder(Component.literal("§a✅ 确认"),
                            btn -> onConfirmRename())
                    .bounds(cx - 84, btnY, 80, 20).build());
            this.addRenderableWidget(Button.builder(Component.literal("§7取消"),
                            btn -> onCancelRename())
                    .bounds(cx + 4, btnY, 80, 20).build());
            // Only clears the box and keeps focus; nothing is sent until Confirm.
            this.addRenderableWidget(Button.builder(Component.literal("§e恢复默认"),
                            btn -> { editBox.setValue(""); editBox.setFocused(true); })
                    .bounds(cx - 40, btnY + 24, 80, 18).build());
        }

        private void onConfirmRename() {
            // Surrounding spaces are trimmed, so an all-space entry is sent as an empty string;
            // the hint says an empty name restores the default.
            String v = this.editBox.getValue() == null ? "" : this.editBox.getValue().trim();
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                    com.pribevik.bakeries_sim.network.RenameSpiritPacket.of(v));
            // Returning to the parent re-runs its init, which queries again, so the new name shows
            // once the reply arrives.
            net.minecraft.client.Minecraft.getInstance().setScreen(parent);
        }

        private void onCancelRename() {
            // Returns to the parent without sending anything.
            net.minecraft.client.Minecraft.getInstance().setScreen(parent);
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
            // 半透明遮罩 + 居中标题
            g.fill(0, 0, this.width, this.height, 0x88000000);
            // The panel is 240 by 130, centred on the screen.
            int cx = this.width / 2, cy = this.height / 2;
            // 面板
            int panelW = 240, panelH = 130;
            int left = cx - panelW / 2, top = cy - panelH / 2;
            g.fill(left, top, left + panelW, top + panelH, 0xE0000000);
            // Four one-pixel strips draw the panel border.
            g.fill(left, top, left + panelW, top + 1, 0xFFFFD700);
            g.fill(left, top + panelH - 1, left + panelW, top + panelH, 0xFFFFD700);
            g.fill(left, top, left + 1, top + panelH, 0xFFFFD700);
            g.fill(left + panelW - 1, top, left + panelW, top + panelH, 0xFFFFD700);
            // 标题
            g.text(this.font, Component.literal("§b§l给精灵改名"),
                    cx - this.font.width("给精灵改名") / 2 - 2, top + 10, 0xFFFFFFFF, false);
            // 提示说明
            String hint = "§7留空则恢复默认名字'面包小子' §8(最长 16 字符)";
            // Centred using the width without formatting codes, the same way the title is centred.
            g.text(this.font, Component.literal(hint),
                    cx - this.font.width(hint.replaceAll("§.","")) / 2, top + 24, 0xFFFFFFFF, false);
            // Widgets are drawn last, so the edit box and buttons sit above the panel.
            super.extractRenderState(g, mouseX, mouseY, partial);
        }

        /**
         * Returning false keeps the game running while the dialog is open.
         */
        @Override
        public boolean isPauseScreen() { return false; }

        /**
         * Enter and keypad Enter confirm. Escape goes back to the parent instead of falling
         * through to the default handling.
         */
        @Override
        public boolean keyPressed(net.minecraft.client.input.KeyEvent event) {
            // 回车 = 确认；ESC = 取消
            int key = event.key();
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                onConfirmRename();
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                onCancelRename();
                return true;
            }
            // All other keys go to the default handling, which passes typing to the focused edit
            // box.
            return super.keyPressed(event);
        }
    }
}

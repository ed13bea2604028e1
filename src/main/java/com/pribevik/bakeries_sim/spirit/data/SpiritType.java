/*
 * Defines spirit species, currently the single constant SWEET_DOUGH. Each species has a display
 * name, a prototype label, a concept text, a primary element, and an optional secondary element
 * that may be null.
 */
package com.pribevik.bakeries_sim.spirit.data;

/**
 * 精灵类型。
 *
 * 每个精灵自带主元素与可选的副元素。
 */
public enum SpiritType {
    /** 面包小子：面粉主系，无副系，均衡成长。 */
    SWEET_DOUGH("面包小子", "面包精灵", SpiritElement.WHEAT, null, "均衡初始伙伴，面粉粒子和弹性冲撞");

    private final String displayName;
    private final String prototype;
    private final SpiritElement primaryElement;
    private final SpiritElement secondaryElement;
    private final String concept;

    SpiritType(String displayName, String prototype, SpiritElement primaryElement, SpiritElement secondaryElement, String concept) {
        this.displayName = displayName;
        this.prototype = prototype;
        this.primaryElement = primaryElement;
        this.secondaryElement = secondaryElement;
        this.concept = concept;
    }

    public String displayName() { return displayName; }
    public String prototype() { return prototype; }
    public SpiritElement primaryElement() { return primaryElement; }
    public SpiritElement secondaryElement() { return secondaryElement; }
    public String concept() { return concept; }

    /** 判断该精灵是否拥有某元素（主元素或副元素）。 */
    public boolean hasElement(SpiritElement element) {
        // Identity comparison is enough for enum constants. Because SWEET_DOUGH has a null
        // secondary element, hasElement(null) returns true for it, and WHEAT is its only matching
        // element.
        return primaryElement == element || secondaryElement == element;
    }

    /** 按字符串解析精灵类型；目前一律返回 {@link #SWEET_DOUGH}。 */
    public static SpiritType parse(String raw) {
        return SWEET_DOUGH;
    }
}

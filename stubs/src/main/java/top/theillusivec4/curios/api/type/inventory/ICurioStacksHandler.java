// Stand-in for Curios (top.theillusivec4.curios), not its code: written from bakeries_sim's calls.
package top.theillusivec4.curios.api.type.inventory;

/** One slot type of a wearer's curios inventory. */
public interface ICurioStacksHandler {
    String getIdentifier();

    int getSlots();

    IDynamicStackHandler getStacks();
}

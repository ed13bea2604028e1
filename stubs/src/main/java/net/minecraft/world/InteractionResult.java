// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world;

/** The outcome of a use/interaction: whether it consumed the action (SUCCESS, CONSUME) or passes it on. */
public sealed interface InteractionResult permits InteractionResult.Success, InteractionResult.Fail,
        InteractionResult.Pass, InteractionResult.TryEmptyHandInteraction {
    Success SUCCESS = new Success(true);
    Success CONSUME = new Success(false);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() { return false; }

    record Success(boolean swingHand) implements InteractionResult {
        @Override
        public boolean consumesAction() { return true; }
    }

    record Fail() implements InteractionResult { }

    record Pass() implements InteractionResult { }

    record TryEmptyHandInteraction() implements InteractionResult { }
}

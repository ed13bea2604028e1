// Stand-in for FML (net.neoforged.fml), not its code: written from bakeries_sim's calls.
package net.neoforged.fml.common;

import net.neoforged.api.distmarker.Dist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class whose static @SubscribeEvent methods standin.Loader registers: on the mod bus for mod-bus
 * events, else on NeoForge.EVENT_BUS.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}

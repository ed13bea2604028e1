// Stand-in for FML (net.neoforged.fml), not its code: written from bakeries_sim's calls.
package net.neoforged.fml.config;

import java.util.List;

/** A config's entries: what ModConfig loads from and writes to its file. */
public interface IConfigSpec {
    /** Entries as "section.key" paths, in definition order. */
    List<String> standinPaths();

    /** The current value at a path, as text. */
    String standinGet(String path);

    /** Sets the value at a path from text; false if the text is not a valid value. */
    boolean standinSet(String path, String text);

    /** The comment of a path (may be empty). */
    String standinComment(String path);
}

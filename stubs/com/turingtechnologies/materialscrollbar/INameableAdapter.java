// Stand-in for the unavailable fast scroll bar library: lets an adapter name its items, so the
// scroll bar's indicator can show a letter while dragging.
package com.turingtechnologies.materialscrollbar;

/**
 * An adapter that gives a character for each of its items.
 */
public interface INameableAdapter {

    /**
     * Returns the character shown by the indicator for the item at this position.
     */
    Character getCharacterForElement(int element);
}

/*
 * Declares an empty abstract type with no fields or methods.
 */
package ru.bralelix.rtuclient.ui.call.widget;

public abstract class WidgetBase {
}

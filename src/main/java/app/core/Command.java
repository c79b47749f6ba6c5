/*
 * Abstract action applied to a Target, with public weight and priority values.
 */
package app.core;

import data.Target;

public abstract class Command {
    public abstract void apply(Target target);

    public int weight;
    public int priority;
}

package data;

/**
 * What a Command is applied to; Command reads no member of it.
 */
public interface Target {
}

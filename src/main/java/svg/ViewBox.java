/*
 * Parses an SVG viewBox string into min x, min y, width and height. An empty string leaves all
 * four at zero.
 */
package svg;

public class ViewBox
{
	public float minX;
	public float minY;
	public float width;
	public float height;

	public ViewBox(String definition)
	{
		if (definition.length() == 0) return;

		// Any run of spaces or commas separates values, so "0, 0 100,50" yields 0, 0, 100, 50.
		String[] values = definition.split("[\\s,]+");
		int i = 0;
		this.minX = Float.valueOf(values[i++]);
		this.minY = Float.valueOf(values[i++]);
		this.width = Float.valueOf(values[i++]);
		this.height = Float.valueOf(values[i++]);
	}
}

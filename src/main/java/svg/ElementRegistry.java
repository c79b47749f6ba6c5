/*
 * Maps id strings to SVG nodes and exposes public root and current node fields. Putting a node
 * under an id already present replaces the earlier node.
 */
package svg;

import java.util.HashMap;
import java.util.Map;

public class ElementRegistry
{
	public  SvgNode rootElement;
	public  SvgNode currentElement;
	private boolean inRenderPass = false;
	private Map<String, SvgNode>  elementsById;



	public ElementRegistry()
	{
		elementsById = new HashMap<String, SvgNode>();

	}
	
	public SvgNode getElementById(String id)
	{
		return elementsById.get(id);
	}
	
	public void setInRenderPass(boolean value)
	{
		inRenderPass = value;
	}
	
	public void removeElement(String id)
	{
		// Removing an id that is not registered does nothing.
		if (elementsById.containsKey(id)) {
			elementsById.remove(id);
		}
	}

	public void putElement(String id, SvgNode element)
	{
		elementsById.put(id, element);
	}

}

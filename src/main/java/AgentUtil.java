import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Layout helper of the AgentAdapter customizer.
 */
public class AgentUtil
{
	/** Adds c to a GridBagLayout container with the given constraints. */
	public static void constrain(Container container, Component c, int gridx, int gridy,
		int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty,
		int top, int left, int bottom, int right, int ipadx, int ipady)
	{
		GridBagConstraints gbc = new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
			weightx, weighty, anchor, fill, new Insets(top, left, bottom, right), ipadx, ipady);
		container.add(c, gbc);
	}
}

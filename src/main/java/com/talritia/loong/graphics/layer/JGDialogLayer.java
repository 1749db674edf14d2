package com.talritia.loong.graphics.layer;

import com.talritia.loong.glengine.ui.dialog.JGDialog;
import com.talritia.loong.graphics.base.JGNode;

public class JGDialogLayer extends JGLayer
{
	private static JGDialogLayer instance;
	/**
	 * Base z order for dialogs; inst(int) changes it even when the instance already exists, but
	 * the layer's own z order is set only once in the constructor.
	 */
	private static int basePri = 10000;

	public static JGDialogLayer inst()
	{
		if (instance == null)
			instance = new JGDialogLayer();
		return instance;
	}

	public static JGDialogLayer inst(int basepri)
	{
		basePri = basepri;
		if (instance == null)
			instance = new JGDialogLayer();
		return instance;
	}

	private JGDialogLayer()
	{
		setzOrder(basePri);
	}

	public synchronized void addChild(JGNode node,int zOrder,String tag)
	{
		// Nodes that are not JGDialog are ignored silently.
		if(node instanceof JGDialog)
		{
			JGDialog dialog = (JGDialog) node;
			// Each dialog gets a z order two steps above the previous count, leaving a gap between
			// stacked dialogs. The priority broadcast is computed after the add, so it is two
			// higher than the z order.
			dialog.setzOrder(basePri+getChildren().size()*2);
			super.addChild(node,zOrder,tag);
			dialog.broadcastPri(basePri + getChildren().size()*2);
		}
	}

	public synchronized void openDialog(JGDialog dialog, boolean issuper)
	{
		if (issuper)
		{
			addChild(dialog, 60000);
		}
		else
		{
			addChild(dialog);
		}
	}

	public synchronized boolean isTopDialog(JGDialog dialog)
	{
		// The top dialog is the last child added.
		return getChildren().size() > 0 
				&& getChildren().get(getChildren().size()-1) == dialog;
	}

	public void clearDialogByTag(String dialogtag)
	{
		JGNode[] nodes = new JGNode[getChildren().size()];
		getChildren().toArray(nodes);

		for (JGNode node : nodes)
		{
			// Only dialogs are added to this layer. close() lets a dialog be opened again. The
			// children are copied first because closing may change the list.
			if (node.getTag().equals(dialogtag))
				((JGDialog)node).close();
		}

	}
	public void clearDialogs()
	{
		JGNode[] nodes = new JGNode[getChildren().size()];
		getChildren().toArray(nodes);
		// Children are detached before they are closed, so closing cannot touch the list being
		// iterated.
		removeAllChildren();
		for (JGNode node : nodes)
		{
			if (node instanceof JGDialog)
				((JGDialog)node).close();
		}
	}
}

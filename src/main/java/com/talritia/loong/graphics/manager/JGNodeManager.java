/*
 * Supplies one lazily created shared instance through sharedJGNodeManager or inst, and the private
 * constructor means no other instance can be made. Each node method here returns without doing
 * anything, so calls leave nodeList and tick unchanged.
 */
package com.talritia.loong.graphics.manager;

import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.base.JGObject;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

public class JGNodeManager {
	private static JGNodeManager instance;
	
	public static JGNodeManager sharedJGNodeManager() {
		if (instance == null) {
			instance = new JGNodeManager();
		}
		return instance;
	}

	public static JGNodeManager inst() {
		return sharedJGNodeManager();
	}

	private List<JGObject> nodeList = new ArrayList<JGObject>();
	
	private int tick;
	
	private JGNodeManager() {
	}
	
	public void nodeCreated(JGObject object){
		
	}
	
	@Deprecated
	public void addNode(JGNode node) {
		
	}

	public void cycle(){
		
	}
	
	@Deprecated
	public void addNodes(JGNode... node) {
		
	}
	
	@Deprecated
	public void addNode(JGNode node, int zOrder) {
		
	}

	@Deprecated
	public void visit(Graphics g) {
		
		
	}

	@Deprecated
	public void removeNode(JGNode node) {
		
	}

	@Deprecated
	public void clear() {
		
	}
}

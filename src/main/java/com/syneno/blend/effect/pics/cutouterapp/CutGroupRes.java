/*
 * A serializable group record that holds a name, a sort number, an id, an icon and the list of
 * CutRes materials it contains, reachable both as public fields and through matching getters and
 * setters.
 */
package com.syneno.blend.effect.pics.cutouterapp;

import java.io.Serializable;
import java.util.List;

public class CutGroupRes implements Serializable {
	public String getIcon() {
		return icon;
	}
	public int getId() {
		return id;
	}
	public List<CutRes> getMaterial() {
		return material;
	}
	public String getName() {
		return name;
	}
	public int getSort_num() {
		return sort_num;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMaterial(List<CutRes> material) {
		this.material = material;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSort_num(int sort_num) {
		this.sort_num = sort_num;
	}
	public String name;
	public int sort_num;
	public int id;
	public String icon;
	/**
	 * Null until it is set; the getter returns this same list reference.
	 */
	public List<CutRes> material;
}

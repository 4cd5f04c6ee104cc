package com.galsavex.wc.graphicmodel.renderer.paintsettings;

/**
 * Стиль подслоя (надфактографический класс)
 *
 */
public class ClssLayerSettings extends LayerSettings {
	private String name;

	/**
	 * возвращает имя подслоя (надфактографического класса)
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * устанавливает имя подслоя
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @see com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		// A new instance is filled with copySettings rather than super.clone(). The owner is set
		// separately because copying never changes ownership.
		ClssLayerSettings nw = new ClssLayerSettings();
		nw.copySettings(this);
		nw.setOwner(getOwner());
		return nw;
	}

	// сбрасывает все установки на значения по умолчанию
	/**
	 * @see com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings#resetAllSettings()
	 */
	public void resetAllSettings() {
		super.resetAllSettings();
		setName(null);
	}

	// копирует настройки из другого объекта (не меняет владельца)
	/**
	 * @see com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings#copySettings(com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings)
	 */
	public void copySettings(PaintSettings settings) {
		super.copySettings(settings);
		// The name is copied only from another ClssLayerSettings. Otherwise it keeps its value.
		if (settings instanceof ClssLayerSettings) {
			setName(((ClssLayerSettings)settings).getName());
		}
	}
}

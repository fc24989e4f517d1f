package com.calveren.commandnpcs;

import org.bukkit.entity.Entity;

/**
 * Reaches entity members by reflection, so the plugin does not depend on them at compile time.
 */
public class Reflection {

	/**
	 * Turns the entity's AI on or off through its setAI(boolean) method.
	 */
	public static void setAiEnabled(Entity entity, boolean enabled){
		try{
			entity.getClass().getMethod("setAI", boolean.class).invoke(entity, enabled);
		}catch(ReflectiveOperationException ex){
			ex.printStackTrace();
		}
	}

}

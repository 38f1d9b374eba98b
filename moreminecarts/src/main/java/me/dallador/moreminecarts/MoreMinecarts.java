/*
 * Plugin entry point that keeps the settings in public fields and registers the event listener,
 * which reads those fields on every event. onEnable writes the default config, loads it, then
 * registers the listener, so the fields are filled before any event arrives. loadConfig turns
 * debug on when a DEBUG file exists in the data folder, reads the flags and block lists, and
 * starts the optional updater and the metrics. Static helpers decode block lists, map items to
 * projectile entities, compare locations by block and pick a random inventory stack.
 */
package me.dallador.moreminecarts;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public class MoreMinecarts extends JavaPlugin{
	public boolean debug = false;
	public Updater updater;
	public boolean useBlockWhitelist = false;
	public boolean useBlockBlacklist = false;
	public ArrayList<Material> blockWhiteList = new ArrayList<Material>();
	public ArrayList<Material> blockBlackList = new ArrayList<Material>();
	/**
	 * Materials whose special behaviour (dispenser, dropper, redstone block, workbench) the
	 * listener enables.
	 */
	public ArrayList<Material> enabledFunctionBlocks = new ArrayList<Material>();
	public boolean allowRiding = true;
	public boolean allowChangeY = true;
	public boolean autoUpdate = true;

	/**
	 * saveDefaultConfig runs first so the keys read in loadConfig are present on a fresh install.
	 */
	public void onEnable() {
		//create default config
		this.saveDefaultConfig();
		//load config
		this.loadConfig();
		//Listener
		getServer().getPluginManager().registerEvents(new MoreMinecartsEventListener(this), this);
	}

	public void loadConfig(){
		//Debug aktivieren
		File f = new File(getDataFolder().getAbsolutePath() + File.separator + "DEBUG");
		// Debug mode comes from whether the file exists, not from a config key.
		debug = f.exists();
		if(debug){
			getLogger().info("Dedug Mode Activated");
		}
	    //Daten einlesen
		allowRiding = getConfig().getBoolean("AllowRidingMinecartWithBlock");
		allowChangeY = getConfig().getBoolean("AllowChangeY");
		useBlockWhitelist = getConfig().getBoolean("UseBlockWhiteList");
		useBlockBlacklist = getConfig().getBoolean("UseBlockBlackList");
		blockWhiteList = MoreMinecarts.decodeBlockList(getConfig().getStringList("EnabledBlocks"));
		blockBlackList = MoreMinecarts.decodeBlockList(getConfig().getStringList("DisabledBlocks"));
		enabledFunctionBlocks = MoreMinecarts.decodeBlockList(getConfig().getStringList("Enabled_Functionality"));
		
		//Update Checker
		autoUpdate = getConfig().getBoolean("AutoUpdate");
		if(autoUpdate) {
			// The updater exists only when autoUpdate is set, and printDebugInfo checks that flag
			// before touching it.
			updater = new Updater(this, "moreminecarts", getFile(), Updater.UpdateType.DEFAULT, true); 
		}
		
		//Send Metrics
		try {
    	    // A failure to start metrics is ignored, and loading goes on.
    	    Metrics metrics = new Metrics(this);
    	    metrics.start();
    	} catch (IOException e) {
    	    // Failed to submit the stats :-(
    	}
		
		if(debug) {
			printDebugInfo();
		}
	}
	
	public void printDebugInfo() {
		getLogger().info("AutoUpdate: " + autoUpdate);
		if(autoUpdate) {
			getLogger().info("Updater latest Version: " + updater.getLatestVersionString());
			getLogger().info("Updater Result: " + updater.getResult().name());
		}
		
		getLogger().info("AllowRiding: " + allowRiding);
		getLogger().info("AllowChangeY: " + allowChangeY);
		getLogger().info("useBlockWhiteList: " + useBlockWhitelist);
		if(useBlockWhitelist) {
			for(Material mat: blockWhiteList) {
				getLogger().info("BlockWhiteList: " + mat.name());
			}
		}
		getLogger().info("useBlockBlackList: " + useBlockBlacklist);
		if(useBlockBlacklist) {
			for(Material mat: blockBlackList) {
				getLogger().info("BlockBlackList: " + mat.name());
			}
		}
		
		for(Material mat: enabledFunctionBlocks) {
			getLogger().info("enabledFunctionBlock: " + mat.name());
		}
	}
	
	/**
	 * The whitelist takes precedence: with both flags on, only whitelisted blocks pass and the
	 * blacklist is ignored. With neither flag on, every block passes.
	 */
	public boolean blockValid(Material mat) {
		if(useBlockWhitelist) {
			return blockWhiteList.contains(mat);
		}else if(useBlockBlacklist) {
			return !blockBlackList.contains(mat);
		} else {
			return true;
		}
	}
	
	/**
	 * Parse a List<String> with block IDs and/or Materials names in the Material Form
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<Material> decodeBlockList(List<String> list){
		// An entry such as "54" is tried as a numeric id first. Non-numbers and unknown ids fall
		// back to matchMaterial by name, and entries matching neither are dropped silently.
		// Duplicates are kept.
		ArrayList<Material> blocks = new ArrayList<Material>();
		for(String str : list){
			Integer num = null;
			try{
				num = Integer.parseInt(str);
			}catch(NumberFormatException e){
				//do nothing
			}
			Material fromID = null;
			if(num != null){
				fromID = Material.getMaterial(num);
			}
			if(fromID == null){
				//use another way
				Material fromName = Material.matchMaterial(str);
				if(fromName != null){
					blocks.add(fromName);
				}
			}else{
				blocks.add(fromID);
			}
		}
		return blocks;
	}
	
	@SuppressWarnings("deprecation")
	public static HashMap<Material,EntityType> getProjectilesList(){
		// A new map is built on each call. Keys are item materials and values are the entity types
		// spawned for them.
		HashMap<Material,EntityType> projectiles = new HashMap<Material,EntityType>();
		projectiles.put(Material.POTION, EntityType.SPLASH_POTION);
		projectiles.put(Material.ARROW, EntityType.ARROW);
		projectiles.put(Material.FIREBALL, EntityType.FIREBALL);
		projectiles.put(Material.SNOW_BALL, EntityType.SNOWBALL);
		projectiles.put(Material.EXP_BOTTLE, EntityType.THROWN_EXP_BOTTLE);
		projectiles.put(Material.EGG, EntityType.EGG);
		return projectiles;
	}
	
	/**
	 * Returns null for a non-projectile material; the listener calls isProjectile first.
	 */
	public static EntityType getProjectileClass(Material mat){
		HashMap<Material,EntityType> projectiles = getProjectilesList();
		if(projectiles.containsKey(mat)){
			return projectiles.get(mat);
		}
		return null;
	}
	
	public static boolean isProjectile(Material mat){
		HashMap<Material,EntityType> projectiles = getProjectilesList();
		return projectiles.containsKey(mat);
	}
	
	public static boolean LocationEquals(Location loc1, Location loc2){
		// Only the integer block coordinates are compared, and the world is ignored, so (10.2, 64,
		// 5.9) equals (10.8, 64, 5.1).
		if(loc1.getBlockX() == loc2.getBlockX() && loc1.getBlockY() == loc2.getBlockY() && loc1.getBlockZ() == loc2.getBlockZ()){
			return true;
		}
		return false;
	}
	
	public static ItemStack getRandomItemStack(Inventory inv){
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		// Empty slots are skipped, so each non-empty stack is equally likely whatever its amount;
		// an empty inventory gives null.
		for(ItemStack stack : inv.getContents()){
			if(stack != null){
				stacks.add(stack);
			}
		}
		if(stacks.size() > 0){
			// A new Random is created on each call.
			return stacks.get(new Random().nextInt(stacks.size()));
		}else{
			return null;
		}
	}
}

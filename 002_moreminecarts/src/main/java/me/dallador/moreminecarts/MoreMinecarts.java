/*
 * Plugin entry point: onEnable writes the bundled config if none exists, loads its settings into
 * the public fields, then registers the event listener, which reads those fields at event time
 * through blockValid, enabledFunctionBlocks, allowRiding and debug. loadConfig has to run before
 * events arrive, because until then the lists are empty and the flags hold their field defaults.
 * The static helpers map throwable items to projectile entity types, compare positions by block
 * and pick a random inventory stack for the listener.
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

/** Does things to the minecart
 * Main Class
 *
 */
public class MoreMinecarts extends JavaPlugin{
	
	/**
	 * Set only by whether a file named DEBUG exists in the plugin's data folder, not by the
	 * config; when true it turns on extra logging here and in the listener.
	 */
	public boolean debug = false;
	public Updater updater;
	
	/**
	 * When both list flags are true, blockValid consults only the whitelist and ignores the
	 * blacklist.
	 */
	public boolean useBlockWhitelist = false;
	public boolean useBlockBlacklist = false;
	public ArrayList<Material> blockWhiteList = new ArrayList<Material>();
	public ArrayList<Material> blockBlackList = new ArrayList<Material>();
	/**
	 * The listener checks this list before running the dispenser, dropper, redstone block, note
	 * block and workbench behaviours.
	 */
	public ArrayList<Material> enabledFunctionBlocks = new ArrayList<Material>();
	public boolean allowRiding = true;
	public boolean autoUpdate = true;
	
	public void onEnable(){
		// Writes the bundled config only when none exists yet, so a first start reads the bundled
		// defaults.
		saveDefaultConfig();
		loadConfig();
		
		// Registered after loadConfig, so events are only handled once the lists and flags have
		// been filled.
		getServer().getPluginManager().registerEvents(new MoreMinecartsEventListener(this), this);
	}
	
	@SuppressWarnings("deprecation")
	public void loadConfig(){
		File f = new File(getDataFolder().getAbsolutePath()+File.separator+"DEBUG");
		debug = f.exists();
		if (debug) getLogger().info("Dedug Mode Activated");
		
		allowRiding = getConfig().getBoolean("AllowRidingMinecartWithBlock");
		
		useBlockWhitelist = getConfig().getBoolean("UseBlockWhiteList");
		useBlockBlacklist = getConfig().getBoolean("UseBlockBlackList");
		
		blockWhiteList = decodeBlockList(getConfig().getStringList("EnabledBlocks"));
		blockBlackList = decodeBlockList(getConfig().getStringList("DisabledBlocks"));
		enabledFunctionBlocks = decodeBlockList(getConfig().getStringList("Enabled_Functionality"));
		
		autoUpdate = getConfig().getBoolean("AutoUpdate");
		if(autoUpdate) {
			// The updater is only created when AutoUpdate is true; otherwise the field stays null.
			updater = new Updater(this, "moreminecarts", this.getFile(), Updater.UpdateType.DEFAULT, true);
		}
		
		//metrics
		try { new Metrics(this).start(); } catch (IOException e) { /* Failed to submit the stats */ }
		
		if (debug) printDebugInfo();
	}
	
	public void printDebugInfo(){
		getLogger().info("AutoUpdate: "+autoUpdate);
		getLogger().info("AllowRiding: "+allowRiding);
		
		getLogger().info("useBlockWhiteList: "+useBlockWhitelist);
		if (useBlockWhitelist) for (Material mat : blockWhiteList) 
			getLogger().info("BlockWhiteList: "+mat.name());
		
		getLogger().info("useBlockBlackList: "+useBlockBlacklist);
		if (useBlockBlacklist) for (Material mat : blockBlackList)
			getLogger().info("BlockBlackList: "+mat.name());
		
		for (Material mat : enabledFunctionBlocks)
			getLogger().info("enabledFunctionBlock: "+mat.name());
	}

	/**
	 * Whitelist wins over blacklist, and with neither enabled every material is accepted; for
	 * example, whitelist on with an empty EnabledBlocks list rejects every block.
	 */
	public boolean blockValid(Material mat){
		if (useBlockWhitelist) return blockWhiteList.contains(mat);
		else if (useBlockBlacklist) return !blockBlackList.contains(mat);
		
		return true;
	}
	
	//entries may be numeric block ids or material names
	public static ArrayList<Material> decodeBlockList(List<String> list){
		ArrayList<Material> blocks = new ArrayList<Material>();
		
		for (String str : list){
			Integer num = null;
			// A non-numeric entry leaves num null, so only the name lookup below runs for it.
			try { num = Integer.parseInt(str); } catch (NumberFormatException e) { }
			
			Material fromID = null;
			if (num != null) fromID = Material.getMaterial(num);
			
			// Falls back to a name match when the text is not a number or the number matches no
			// material; entries matching neither are dropped silently, so the result can be
			// shorter than the config list.
			if (fromID == null){
				Material fromName = Material.matchMaterial(str);
				if (fromName != null) blocks.add(fromName);
			}
			else
				blocks.add(fromID);
		}
		
		return blocks;
	}

	/**
	 * Builds a fresh map on every call, and both lookups below rebuild it, so changing a returned
	 * map affects no later call.
	 */
	public static HashMap<Material, EntityType> getProjectilesList(){
		HashMap<Material, EntityType> projectiles = new HashMap<Material, EntityType>();
		projectiles.put(Material.POTION, EntityType.SPLASH_POTION);
		projectiles.put(Material.ARROW, EntityType.ARROW);
		projectiles.put(Material.FIREBALL, EntityType.FIREBALL);
		projectiles.put(Material.SNOW_BALL, EntityType.SNOWBALL);
		projectiles.put(Material.EXP_BOTTLE, EntityType.THROWN_EXP_BOTTLE);
		projectiles.put(Material.EGG, EntityType.EGG);
		return projectiles;
	}
	
	/**
	 * Returns null for materials that are not in the map, such as STONE.
	 */
	public static EntityType getProjectileClass(Material mat){
		HashMap<Material, EntityType> projectiles = getProjectilesList();
		if (projectiles.containsKey(mat)) return projectiles.get(mat);
		else return null;
	}
	
	public static boolean isProjectile(Material mat){
		HashMap<Material, EntityType> projectiles = getProjectilesList();
		return projectiles.containsKey(mat);
	}
	
	//compares block coordinates only
	public static boolean LocationEquals(Location loc1, Location loc2){
		// For example, x values 10.2 and 10.8 both fall in block 10 and count as equal; block
		// coordinates are floored, so -0.5 falls in block -1.
		if (loc1.getBlockX() == loc2.getBlockX() && loc1.getBlockY() == loc2.getBlockY() && loc1.getBlockZ() == loc2.getBlockZ())
			return true;
		else return false;
	}
	
	public static ItemStack getRandomItemStack(Inventory inv){
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		for (ItemStack stack : inv.getContents()){
			// Empty slots come back as null from getContents and are skipped, so only real stacks
			// can be picked.
			if (stack != null) stacks.add(stack);
		}
		
		if (stacks.size() <= 0) return null;
		else {
			Random rand = new Random();
			// Each non-empty slot has equal odds whatever its stack size; a new Random is created
			// on each call.
			return stacks.get(rand.nextInt(stacks.size()));
		}
	}
}

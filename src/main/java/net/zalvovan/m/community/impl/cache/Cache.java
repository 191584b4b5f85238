/*
 * Keeps buddy-related lists in memory and lets each one expire ten minutes after it was stored.
 * Two lists are kept per game code, each in a map with a parallel map of store times. The other
 * four are single fields, each with its own long timestamp. Setters store the value with
 * System.currentTimeMillis(), and getters check the age against TEN_MINS. Expiry is lazy: a stale
 * value is dropped only when it is read, and null comes back whenever nothing fresh is held.
 */
package net.zalvovan.m.community.impl.cache;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.community.data.buddy.BlockBuddyList;
import net.zalvovan.m.community.data.buddy.BuddyList;
import net.zalvovan.m.community.data.buddy.BuddyPlayedGameList;

public class Cache {
	/**
	 * Expiry age in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	static final long TEN_MINS = 10 * 60 * 1000;
	
	/**
	 * Paired with getGameBuddyListTime: set, get and clear touch both maps together, so a game
	 * code is in both maps or in neither.
	 */
	private Map<String, BuddyList> gameBuddyList = null;
	private BuddyList allBuddyList = null;
	private BlockBuddyList blockList = null;
	private BuddyList deletionBuddyList = null;
	private Map<String, BuddyPlayedGameList> buddyPlayedGame = null;
	private BuddyPlayedGameList buddyPlayedGameList = null;
	
	/**
	 * A missing key here means nothing is cached for that game code, whatever gameBuddyList holds.
	 */
	private Map<String, Long> getGameBuddyListTime = null;
	/**
	 * A single-slot timestamp of 0 works as "invalid": now minus 0 is far above TEN_MINS, so the
	 * matching getter discards the slot.
	 */
	private long getAllBuddyListTime = 0;
	private long getBlockListTime = 0;
	private long getDeletionBuddyListTime = 0;
	private Map<String, Long> getBuddyPlayedGameTime = null;
	private long getBuddyPlayedGameListTime = 0;
	
	/**
	 * The maps are built here so the per-game methods never meet a null map; single slots start
	 * with time 0 and so read as expired.
	 */
	public Cache() {
		gameBuddyList = new HashMap<String, BuddyList>();		
		getGameBuddyListTime = new HashMap<String, Long>();
		buddyPlayedGame = new HashMap<String, BuddyPlayedGameList>();
		getBuddyPlayedGameTime = new HashMap<String, Long>();
	}
	
	/**
	 * Resets every slot and timestamp, so every getter returns null until its setter runs again.
	 */
	public void clear() {
		gameBuddyList.clear();
		allBuddyList = null;
		blockList = null;
		deletionBuddyList = null;
		buddyPlayedGame.clear();
		buddyPlayedGameList = null;
		
		getGameBuddyListTime.clear();
		getAllBuddyListTime = 0;
		getBlockListTime = 0;
		getDeletionBuddyListTime = 0;
		getBuddyPlayedGameTime.clear();
		getBuddyPlayedGameListTime = 0;
	}
	
	// GameBuddyList
	public void clearGameBuddyList() {
		getGameBuddyListTime.clear();
		gameBuddyList.clear();
	}
	
	/**
	 * A null list removes the game code from both maps; any other list overwrites the entry and
	 * restamps it, restarting its ten minutes.
	 */
	public void setGameBuddyList(String gameCode, BuddyList buddyList) {
		if (buddyList == null) {
			
			if (getGameBuddyListTime.containsKey(gameCode)) {
				getGameBuddyListTime.remove(gameCode);
			}
			
			if (gameBuddyList.containsKey(gameCode)) {
				gameBuddyList.remove(gameCode);
			}
		} else {
			long now = System.currentTimeMillis();
			gameBuddyList.put(gameCode, buddyList);
			getGameBuddyListTime.put(gameCode, now);
		}
	}
	
	
	/**
	 * Example: stored at 1000000 ms and read at 1600000, the gap equals TEN_MINS and is not
	 * greater, so the list is returned; read at 1600001, it is removed from both maps and null is
	 * returned.
	 */
	public BuddyList getGameBuddyList(String gameCode) {
		BuddyList list = null;
		long now = System.currentTimeMillis();
		Long getTime = getGameBuddyListTime.get(gameCode);
		
		if (getTime != null) {
			if ((now - getTime) > TEN_MINS) {
				gameBuddyList.remove(gameCode);
				getGameBuddyListTime.remove(gameCode);
			} else {
				list = gameBuddyList.get(gameCode);
			}
		}
				
		return list;
	}
	
	// AllBuddyList
	public void setAllBuddyList(BuddyList allBuddyList) {
		if (allBuddyList == null) {
			getAllBuddyListTime = 0;
		} else {
			long now = System.currentTimeMillis();
			this.allBuddyList = allBuddyList;
			getAllBuddyListTime = now;
		}
	}
	
	/**
	 * Once nulled on an expired read, the field stays null until a new non-null list is set.
	 */
	public BuddyList getAllBuddyList() {
		long now = System.currentTimeMillis();
		if ((now - getAllBuddyListTime) > TEN_MINS) {
			allBuddyList = null;
		}
		
		return allBuddyList;
	}
	
	// BlockList
	public void setBlockList(BlockBuddyList blockList) {
		if (blockList == null) {
			getBlockListTime = 0;
		} else {
			long now = System.currentTimeMillis();
			this.blockList = blockList;
			getBlockListTime = now;
		}
	}
	
	/**
	 * Drops the block list once more than TEN_MINS has passed since it was stored, or at once
	 * after a null set.
	 */
	public BlockBuddyList getBlockList() {
		long now = System.currentTimeMillis();
		if ((now - getBlockListTime) > TEN_MINS) {
			blockList = null;
		}
		
		return blockList;
	}
	
	
	// DeletionBuddyList
	public void setDeletionBuddyList(BuddyList deletionBuddyList) {
		if (deletionBuddyList == null) {
			getDeletionBuddyListTime = 0;
		} else {
			long now = System.currentTimeMillis();
			this.deletionBuddyList = deletionBuddyList;
			getDeletionBuddyListTime = now;
		}
	}
	
	/**
	 * Lazy expiry, as in getAllBuddyList.
	 */
	public BuddyList getDeletionBuddyList() {
		long now = System.currentTimeMillis();
		if ((now - getDeletionBuddyListTime) > TEN_MINS) {
			deletionBuddyList = null;
		}
		
		return deletionBuddyList;
	}
	
	// BuddyPlayedGame
	public void clearBuddyPlayedGame() {
		getBuddyPlayedGameTime.clear();
		buddyPlayedGame.clear();
	}
	
	/**
	 * Per-game counterpart of setGameBuddyList: null removes the key from both maps, and any other
	 * list is stored and restamped.
	 */
	public void setBuddyPlayedGame(String gameCode, BuddyPlayedGameList buddyPlayedGameList) {
		if (buddyPlayedGameList == null) {
			if (getBuddyPlayedGameTime.containsKey(gameCode)) {
				getBuddyPlayedGameTime.remove(gameCode);
			}
			
			if (buddyPlayedGame.containsKey(gameCode)) {
				buddyPlayedGame.remove(gameCode);
			}
		} else {
			long now = System.currentTimeMillis();
			buddyPlayedGame.put(gameCode, buddyPlayedGameList);
			getBuddyPlayedGameTime.put(gameCode, now);
		}
	}
	
	
	/**
	 * Same age check as getGameBuddyList: a stale entry is removed from both maps and null is
	 * returned.
	 */
	public BuddyPlayedGameList getBuddyPlayedGame(String gameCode) {
		BuddyPlayedGameList list = null;
		long now = System.currentTimeMillis();
		Long getTime = getBuddyPlayedGameTime.get(gameCode);
		
		if (getTime != null) {
			if ((now - getTime) > TEN_MINS) {
				buddyPlayedGame.remove(gameCode);
				getBuddyPlayedGameTime.remove(gameCode);
			} else {
				list = buddyPlayedGame.get(gameCode);
			}
		}
				
		return list;
	}
	
	// PlayedGameList
	public void setBuddyPlayedGameList(BuddyPlayedGameList buddyPlayedGameList) {
		if (buddyPlayedGameList == null) {
			getBuddyPlayedGameListTime = 0;
		} else {
			long now = System.currentTimeMillis();
			this.buddyPlayedGameList = buddyPlayedGameList;
			getBuddyPlayedGameListTime = now;
		}
	}
	
	/**
	 * Lazy expiry, as for the other single slots.
	 */
	public BuddyPlayedGameList getBuddyPlayedGameList() {
		long now = System.currentTimeMillis();
		if ((now - getBuddyPlayedGameListTime) > TEN_MINS) {
			buddyPlayedGameList = null;
		}
		
		return buddyPlayedGameList;
	}
}

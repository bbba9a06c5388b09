/*
 * Keeps purchase bookkeeping in one private SharedPreferences file: JSON sets of PurchaseIdentity
 * under "assigned_purchases" and "registered_purchases", a map of developer payloads keyed by SKU,
 * and the user and tracking ids those sets belong to. Reads go through loadJsonPreference, which
 * decodes with a freshly built Moshi adapter. Writes go through store, which commits
 * synchronously. getAssignedPurchaseIds and getRegisteredPurchaseIds clear their set whenever the
 * id passed in differs from the stored one, so callers should fetch through them before using the
 * sets. Each update reads, changes and rewrites the whole JSON value.
 */
package com.prirovan.connector.sdk.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.prirovan.connector.sdk.model.PurchaseIdentity;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores the registration and assignment state of purchases as well as
 * developer payloads in the shared preferences.
 */
class PurchasePreferences {

	/**
	 * Key for the single JSON object that maps each SKU to its developer payload.
	 */
	private final String PURCHASE_DEVELOPER_PAYLOADS = "purchase_developer_payloads";

	private final SharedPreferences sharedPref;

	PurchasePreferences(final Context context) {
		sharedPref = context.getSharedPreferences("com.prirovan.connector.sdk.purchases", Context.MODE_PRIVATE);
	}

	//region UTILITY METHODS
	private JsonAdapter<Map<String, String>> getDeveloperPayloadJsonAdapter() {
		// A new Moshi instance and adapter are built on each call. The parameterized type lets
		// Moshi decode a JSON object into string keys and string values.
		Moshi moshi = new Moshi.Builder().build();
		Type type = Types.newParameterizedType(Map.class, String.class, String.class);
		return moshi.adapter(type);
	}

	private JsonAdapter<Set<PurchaseIdentity>> getPurchaseIdentitySetJsonAdapter() {
		Moshi moshi = new Moshi.Builder().build();
		Type type = Types.newParameterizedType(Set.class, PurchaseIdentity.class);
		return moshi.adapter(type);
	}

	private <T> T loadJsonPreference(final String key, final JsonAdapter<T> jsonAdapter, final T defaultValue) {
		// Falls back to the default value when nothing is stored or the stored JSON can't be read
		String serializedJson = sharedPref.getString(key, "");

		// The default is replaced only when decoding succeeds, so an IOException from fromJson
		// still returns defaultValue.
		T callbackList = defaultValue;
		if(!TextUtils.isEmpty(serializedJson)) {
			try {
				callbackList = jsonAdapter.fromJson(serializedJson);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return callbackList;
	}

	@SuppressLint("ApplySharedPref")
	private void store(final String key, final String value) {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is persisted before the method returns; the
		// lint suppression above covers this choice.
		editor.commit();
	}

	@SuppressLint("ApplySharedPref")
	void clearStoredUserId()  {
		SharedPreferences.Editor sharedPreferencesEditor = sharedPref.edit();
		sharedPreferencesEditor.remove("purchase_user_id");
		sharedPreferencesEditor.commit();
	}

	void savePurchaseIdentitySet(final String preferenceKey, final Set<PurchaseIdentity> purchaseIdentitySet) {
		store(preferenceKey, getPurchaseIdentitySetJsonAdapter().toJson(purchaseIdentitySet));
	}

	Set<PurchaseIdentity> loadPurchaseIdentitySet(final String preferenceKey) {
		return loadJsonPreference(preferenceKey, getPurchaseIdentitySetJsonAdapter(), new HashSet<>());
	}

	//endregion

	//region DEVELOPER PAYLOAD UTILITIES

	private Map<String, String> getDeveloperPayloads() {
		return loadJsonPreference(PURCHASE_DEVELOPER_PAYLOADS, getDeveloperPayloadJsonAdapter(), new HashMap<String, String>());
	}

	/**
	 * A null payload deletes the SKU's entry instead of storing null; for example,
	 * saveDeveloperPayload("a", null) drops key "a" and rewrites the rest of the map.
	 */
	void saveDeveloperPayload(final String skuId, final String developerPayload) {
		Map<String, String> map = getDeveloperPayloads();
		if (developerPayload == null) {
			map.remove(skuId);
		} else {
			map.put(skuId, developerPayload);
		}

		store(PURCHASE_DEVELOPER_PAYLOADS, getDeveloperPayloadJsonAdapter().toJson(map));
	}

	String getDeveloperPayload(final String skuId) {
		return getDeveloperPayloads().get(skuId);
	}

	//endregion
	//region HANDLE PURCHASES

	String getStoredUserId() {
		return sharedPref.getString("purchase_user_id", "");
	}

	/**
	 * Rebuilds the assigned set without any entry whose product id equals productId, then
	 * overwrites the stored set. For example, entries for products A, B and A again leave only B.
	 */
	void deletePrecedingAssignments(String productId) {
		Set<PurchaseIdentity> assignedPurchases = loadPurchaseIdentitySet("assigned_purchases");

		Set<PurchaseIdentity> filteredAssignedPurchases = new HashSet<>();
		for(PurchaseIdentity purchase : assignedPurchases) {
			if (!purchase.getProductId().equals(productId)) {
				filteredAssignedPurchases.add(purchase);
			}
		}

		savePurchaseIdentitySet("assigned_purchases", filteredAssignedPurchases);
	}

	Set<PurchaseIdentity> getAssignedPurchaseIds(final String userId) {
		// Initialize set of assigned purchases from local preferences
		Set<PurchaseIdentity> assignedPurchases;

		// If the stored userId does not match the current, we can assume all purchases are unassigned.
		final String storedUserId = sharedPref.getString("purchase_user_id", "");
		// On a user change, for example stored "u1" and passed "u2", an empty set is saved and
		// "u2" is stored. Later calls with "u2" then load the persisted set instead of resetting
		// it again.
		if (!storedUserId.equals(userId)) {
			assignedPurchases = new HashSet<>();
			savePurchaseIdentitySet("assigned_purchases", assignedPurchases);
			store("purchase_user_id", userId);
		} else {
			assignedPurchases = loadPurchaseIdentitySet("assigned_purchases");
		}

		return assignedPurchases;
	}

	Set<PurchaseIdentity> getRegisteredPurchaseIds(final String tracking) {
		// Initialize set of registered purchases from local preferences
		Set<PurchaseIdentity> registeredPurchases;

		// If the stored tracking id does not match the current, we can assume all purchases are unregistered
		String storedTracking = sharedPref.getString("purchase_tracking_id", "");
		// Works like the user id check: a new tracking id empties the registered set and is stored
		// for the next comparison.
		if (!storedTracking.equals(tracking)) {
			registeredPurchases = new HashSet<>();
			savePurchaseIdentitySet("registered_purchases", registeredPurchases);
			store("purchase_tracking_id", tracking);
		} else {
			registeredPurchases = loadPurchaseIdentitySet("registered_purchases");
		}

		return registeredPurchases;
	}

	//endregion
	//region GENERIC PURCHASES

	List<Purchase> getUnassignedPurchases(final Map<String, Purchase> purchases, final String userId) {
		// Going through getAssignedPurchaseIds means that a changed userId also resets the
		// assigned set and stores the new id.
		Set<PurchaseIdentity> assignedPurchaseIds = getAssignedPurchaseIds(userId);

		return getUnknownPurchases(purchases, assignedPurchaseIds);
	}

	private List<Purchase> getUnknownPurchases(final Map<String, Purchase> purchases, final Set<PurchaseIdentity> knownPurchases) {
		List<Purchase> unknownPurchases = new ArrayList<>();
		for (Purchase purchase : purchases.values()) {
			// A purchase counts as unknown when a PurchaseIdentity built from it is not in the
			// set, so the result depends on how PurchaseIdentity defines equality.
			if (!knownPurchases.contains(new PurchaseIdentity(purchase))) {
				unknownPurchases.add(purchase);
			}
		}
		return unknownPurchases;
	}

	//endregion
}

package com.prirovan.connector.sdk.controller;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorAssignPurchasesResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseResponse;
import com.prirovan.connector.sdk.exception.PreferencesException;
import com.prirovan.connector.sdk.logging.C1Logger;
import com.prirovan.connector.sdk.model.PurchaseIdentity;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for registering purchases with C1Connector and assigning them
 * to users. This class tracks purchase registration and assignment.
 */
class PurchaseRegistrationHelper {

	/**
	 * Set from entitlements.size(), but only unassigned purchases are sent, so this may never
	 * reach zero.
	 */
	private int initProcesses = 0;

	private C1Connector connector;
	private BillingClientHelper billingHelper;
	private PurchasePreferences preferences;
	private InitPurchasesHelper initPurchasesHelper;
	private InitInAppPurchasesListener initListener;
	private PurchaseHandler purchaseHandler;
	private AssignedPurchasesCallbackHelper assignPurchasesHelper;
	/**
	 * Guarded by this object's monitor. It blocks a second initPurchases run until onInitialized
	 * clears it.
	 */
	private boolean isInitializing;

	PurchaseRegistrationHelper(final C1Connector connector, final BillingClientHelper billingHelper, final PurchasePreferences preferences, final InitInAppPurchasesListener initListener, final PurchaseHandler purchaseHandler) {
		this.connector = connector;
		this.billingHelper = billingHelper;
		this.preferences = preferences;
		this.initListener = initListener;
		this.purchaseHandler = purchaseHandler;
	}

	//region UTILITY METHODS
	private void onPurchaseFailure() {
		//Failed to register purchase
		PurchaseHandler handler = this.purchaseHandler;
		// Failures are silently dropped when no handler is set.
		if (handler == null) {
			return;
		}
		handler.onPurchaseFailure(3, "Register purchase failed");
	}

	/**
	 * Utility method for loading a {@linkplain Map} from {@linkplain Purchase} objects.
	 *
	 * @param purchases
	 * 		The list of {@linkplain Purchase} objects to be mapped by skuId.
	 *
	 * @return A map based on the list of purchases, indexed by SKU Identifier.
	 */
	private Map<String, Purchase> mapPurchasesToSku(final List<Purchase> purchases) {
		// Keyed by SKU, so a later purchase with the same SKU replaces an earlier one.
		Map<String, Purchase> result = new HashMap<>();
		for(Purchase purchase : purchases) {
			result.put(purchase.getSku(), purchase);
		}

		return result;
	}

	/**
	 * Each purchase ends up recorded exactly once in each category on the init helper: acknowledge
	 * (only if it was unacknowledged), register and assign. This lets the helper's counters
	 * complete.
	 */
	private void acknowledgeAndRegisterPurchase(final Purchase purchase, final Set<PurchaseIdentity> registeredPurchases, final Set<PurchaseIdentity> assignedPurchases, final String storedUserId) {
		WebServiceCallback<C1ConnectorPurchaseResponse> registerCallback = new WebServiceCallback<C1ConnectorPurchaseResponse>() {
			@Override
			public void onSuccess(ApiResponseStatus status, C1ConnectorPurchaseResponse data) {
				C1Logger.verbose("#INIT registered purchase: " + purchase.getSku() + " as: " + data.getPurchase_id());
				// A non-OK status still counts as registered for the init tracking, but it isn't
				// persisted.
				if(status == ApiResponseStatus.OK) {
					// Locks on the helper because callbacks for several purchases mutate and save
					// the same shared sets.
					synchronized(PurchaseRegistrationHelper.this) {
						registeredPurchases.add(new PurchaseIdentity(purchase));
						preferences.savePurchaseIdentitySet("registered_purchases", registeredPurchases);
						// Assignment is assumed to have happened during registration when a user
						// ID or JWT exists.
						if(!TextUtils.isEmpty(storedUserId) || !TextUtils.isEmpty(connector.getJSONWebToken())) {
							assignedPurchases.add(new PurchaseIdentity(purchase));
							preferences.savePurchaseIdentitySet("assigned_purchases", assignedPurchases);
						}
					}
				}

				initPurchasesHelper.addRegisteredPurchase(purchase);
				// Re-reads the JWT here, so it can differ from the check above if the token
				// changed in between.
				if(TextUtils.isEmpty(storedUserId) && TextUtils.isEmpty(connector.getJSONWebToken())) {
					// Not signed in, we're done with this one!
					initPurchasesHelper.addFailedAssignedPurchase(purchase);
				} else {
					initPurchasesHelper.addAssignedPurchase(purchase);
				}
			}

			@Override
			public void onCancel() {
				initPurchasesHelper.addFailedRegisteredPurchase(purchase);
				initPurchasesHelper.addFailedAssignedPurchase(purchase);
			}

			@Override
			public void onFailure(Exception error) {
				C1Logger.error("#INIT register Error");
				initPurchasesHelper.addFailedRegisteredPurchase(purchase);
				initPurchasesHelper.addFailedAssignedPurchase(purchase);
			}
		};

		if (!purchase.isAcknowledged()) {
			C1Logger.verbose("#INIT acknowledge: " + purchase.getOriginalJson());
			// The acknowledge call uses the developer payload stored for this SKU, which may be
			// null.
			billingHelper.acknowledgePurchase(purchase, preferences.getDeveloperPayload(purchase.getSku()), new BillingClientHelper.AcknowledgePurchaseListener() {
				@Override
				public void onAcknowledge(@NonNull BillingResult result, @Nullable Purchase acknowledgedPurchase) {
					// Response code 0 is the billing library's OK code. Any other code, or a
					// missing purchase, fails all three stages, because registration never starts.
					if (acknowledgedPurchase == null || result.getResponseCode() != 0) {
						initPurchasesHelper.addFailedAcknowledgedPurchase(purchase);
						initPurchasesHelper.addFailedRegisteredPurchase(purchase);
						initPurchasesHelper.addFailedAssignedPurchase(purchase);
						return;
					}
					C1Logger.verbose("#INIT registering: " + acknowledgedPurchase.getOriginalJson());
					initPurchasesHelper.addAcknowledgedPurchase(purchase);
					// Registers the acknowledged copy, whose JSON and signature reflect the
					// acknowledged state.
					registerPurchase(null, acknowledgedPurchase.getOriginalJson(), acknowledgedPurchase.getSignature(), acknowledgedPurchase.getSku(), storedUserId, registerCallback);
				}
			});
		} else {
			C1Logger.verbose("#INIT registering: " + purchase.getOriginalJson());
			registerPurchase(null, purchase.getOriginalJson(), purchase.getSignature(), purchase.getSku(), storedUserId, registerCallback);
		}
	}

	private void assignPurchase(final Purchase purchasedItem, final Set<PurchaseIdentity> assignedPurchases) {
		// Create a callback to handle assigning initial purchases.
		WebServiceCallback<C1ConnectorPurchaseResponse> assignInitialPurchaseCallback = new WebServiceCallback<C1ConnectorPurchaseResponse>() {
			@Override
			public void onSuccess(ApiResponseStatus status, C1ConnectorPurchaseResponse data) {
				C1Logger.verbose("#INIT assigned purchase: " + purchasedItem.getSku() + " as: " + data.getPurchase_id());
				// As with registration, a non-OK status is still reported as assigned to the init
				// helper.
				if (status == ApiResponseStatus.OK) {
					synchronized(PurchaseRegistrationHelper.this) {
						assignedPurchases.add(new PurchaseIdentity(purchasedItem));
						preferences.savePurchaseIdentitySet("assigned_purchases", assignedPurchases);
					}
				}
				initPurchasesHelper.addAssignedPurchase(purchasedItem);
			}

			@Override
			public void onCancel() {
				initPurchasesHelper.addFailedAssignedPurchase(purchasedItem);
			}

			@Override
			public void onFailure(Exception error) {
				C1Logger.error("#INIT assign Error");
				initPurchasesHelper.addFailedAssignedPurchase(purchasedItem);
			}
		};

		C1Logger.verbose("#INIT assigning: " + purchasedItem.getOriginalJson());
		assignPurchaseToUser(null, purchasedItem.getPurchaseToken(), assignInitialPurchaseCallback);
	}

	/**
	 * The counts passed here must match the number of add/addFailed calls that each stage later
	 * makes, or onInitialized never fires.
	 */
	private void createInitPurchaseHelper(List<Purchase> all, List<Purchase> unAcknowledge, List<Purchase> unRegistered, List<Purchase> unAssigned) {
		// Initialize the helper for asynchronous purchase assignment
		// This helper will track our progress and notify the callback when all purchases have been checked
		this.initPurchasesHelper = new InitPurchasesHelper(all.size(), unAcknowledge.size(), unRegistered.size(),
				unAssigned.size(), new InitPurchasesHelper.OnInitializedListener() {
					@Override
					public void onInitialized() {
						synchronized (PurchaseRegistrationHelper.this) {
							C1Logger.verbose("#INIT finished purchase initialization");
							// The result is delivered only to InitInAppPurchasesListener2
							// implementations. Plain listeners get no callback.
							if (initListener != null && initListener instanceof InitInAppPurchasesListener2) {
								((InitInAppPurchasesListener2) initListener).onPurchasesInitialized(initPurchasesHelper.toInitPurchasesResponse());
							}
							isInitializing = false;
						}
					}
				});
	}

	/**
	 * Utility method for finding purchases whose status the library has not recorded.
	 *
	 * @param allPurchases
	 * 		The purchases to check
	 * @param knownPurchases
	 * 		The purchases whose status the library has recorded
	 *
	 * @return List of purchases that the library does not have a status recorded for.
	 */
	private List<Purchase> getUnknownPurchases(final Collection<Purchase> allPurchases, final Set<PurchaseIdentity> knownPurchases) {
		List<Purchase> unknownPurchases = new ArrayList<>();
		for (Purchase purchase : allPurchases) {
			if (!knownPurchases.contains(new PurchaseIdentity(purchase))) {
				unknownPurchases.add(purchase);
			}
		}
		return unknownPurchases;
	}

	//endregion

	/**
	 * Assigns the purchase with the given token to a user. Errors while reading
	 * the preferences are reported to the callback.
	 *
	 * @param userId
	 * 		The userId passed on to the connector.
	 * @param purchaseToken
	 * 		The unique purchase token of the purchase to assign.
	 * @param userCallback
	 * 		The {@linkplain WebServiceCallback} to be notified when
	 * 		the data loads or is cancelled.
	 */
	void assignPurchaseToUser(final String userId, final CharSequence purchaseToken, final WebServiceCallback<C1ConnectorPurchaseResponse> userCallback) {
		// A PreferencesException thrown synchronously is routed to the callback, so callers handle
		// a single failure path.
		try {
			connector.assignPurchasesToUser(userId, purchaseToken, userCallback);
		} catch (PreferencesException error) {
			C1Logger.error("Error registering purchase.", error);
			userCallback.onFailure(error);
		}
	}

	void assignPurchasesToUser(final String userId, final List<Purchase> entitlements, final WebServiceCallback<C1ConnectorAssignPurchasesResponse> userCallback) {
		// Initialize set of assigned purchases from local preferences
		Set<PurchaseIdentity> mPurchases = preferences.getAssignedPurchaseIds(userId);
		C1Logger.verbose("#ASSIGN assignPurchasesToUser Purchases: " + mPurchases.toString());

		// Get a map of purchases based on the list given
		Map<String, Purchase> allPurchases = mapPurchasesToSku(entitlements);

		// Use the intersection of these lists, disposing of any items already assigned.
		List<Purchase> unassignedPurchases = preferences.getUnassignedPurchases(allPurchases, userId);

		// If nothing is left to assign, report success right away
		if (unassignedPurchases.isEmpty() && userCallback != null) {
			userCallback.onSuccess(ApiResponseStatus.OK, new C1ConnectorAssignPurchasesResponse(new String[0]));
			return;
		}

		// Create helper for asynch assignments if callback is provided
		if (userCallback != null) {
			// The helper is sized by the number of requests actually sent, so it can complete.
			assignPurchasesHelper = new AssignedPurchasesCallbackHelper(unassignedPurchases.size(), userCallback);
		} else {
			assignPurchasesHelper = null;
		}

		// Save the total number of processes and decrement as we finish them
		this.initProcesses = entitlements.size();
		for(final Purchase purchase : unassignedPurchases) {
			// Create a callback to handle assigning initial purchases.
			WebServiceCallback<C1ConnectorPurchaseResponse> assignCallback = new WebServiceCallback<C1ConnectorPurchaseResponse>() {
				@Override
				public void onSuccess(ApiResponseStatus status, C1ConnectorPurchaseResponse data) {
					if(status == ApiResponseStatus.OK) {
						synchronized(PurchaseRegistrationHelper.this) {
							mPurchases.add(new PurchaseIdentity(purchase));
							preferences.savePurchaseIdentitySet("assigned_purchases", mPurchases);
							if (assignPurchasesHelper != null) {
								assignPurchasesHelper.addOnSuccess(data);
							}
						}
					}

					// Decremented on any onSuccess status, but not on cancel.
					initProcesses--;
					if(initProcesses == 0) {
						C1Logger.verbose("#ASSIGN All done.");
					}
				}

				@Override
				public void onCancel() {
					if (assignPurchasesHelper != null) {
						assignPurchasesHelper.addOnCancel();
					}
				}

				@Override
				public void onFailure(Exception error) {
					initProcesses--;
					C1Logger.error("#ASSIGN Error");
					if (assignPurchasesHelper != null) {
						assignPurchasesHelper.addOnFailure(error);
					}
				}
			};

			assignPurchaseToUser(null, purchase.getPurchaseToken(), assignCallback);
		}
	}

	void initPurchases(final List<Purchase> allPurchases) {
		synchronized(this) {
			// Re-entrant calls are ignored while a run is in progress.
			if(isInitializing) return;
			isInitializing = true;
		}

		final String tracking = connector.getTrackingId();
		final String userId = connector.getUserId();

		// The tracking check runs first. Either call can reset and persist an empty set as a side
		// effect.
		final Set<PurchaseIdentity> registeredPurchases = preferences.getRegisteredPurchaseIds(tracking);
		final Set<PurchaseIdentity> assignedPurchases = preferences.getAssignedPurchaseIds(userId);
		// Read after getAssignedPurchaseIds, which may just have stored userId.
		final String storedUserId = preferences.getStoredUserId();

		List<Purchase> unregisteredPurchases = getUnknownPurchases(allPurchases, registeredPurchases);
		List<Purchase> unassignedPurchases = getUnknownPurchases(allPurchases, assignedPurchases);
		List<Purchase> unAcknowledgedPurchaseItems = new ArrayList<>();

		// Unacknowledged purchases are forced through registration and assignment again, even when
		// they were recorded earlier.
		for (Purchase purchase : allPurchases) {
			if (!purchase.isAcknowledged()) {
				unAcknowledgedPurchaseItems.add(purchase);
				if (!unregisteredPurchases.contains(purchase)) {
					unregisteredPurchases.add(purchase);
				}
				if (!unassignedPurchases.contains(purchase)) {
					unassignedPurchases.add(purchase);
				}
			}
		}

		C1Logger.verbose("#INIT " + allPurchases.size()         + " active purchases: "       + allPurchases.toString());
		C1Logger.verbose("#INIT " + unAcknowledgedPurchaseItems.size() + " unacknowledged purchases: " + unAcknowledgedPurchaseItems.toString());
		C1Logger.verbose("#INIT " + registeredPurchases.size()  + " registered purchases: "   + registeredPurchases.toString());
		C1Logger.verbose("#INIT " + assignedPurchases.size()    + " assigned purchases: "     + assignedPurchases.toString());

		createInitPurchaseHelper(allPurchases, unAcknowledgedPurchaseItems, unregisteredPurchases, unassignedPurchases);

		// Check if there are purchases that need initialization
		if (unAcknowledgedPurchaseItems.isEmpty() && unregisteredPurchases.isEmpty() && unassignedPurchases.isEmpty()) {
			initPurchasesHelper.invokeCallback();
			return;
		}

		// For loop handles asynchronous callbacks, registers and assigns all purchases in
		// one of the provided sets (or both)
		for (Purchase purchase : allPurchases) {
			// Acknowledgement and registration also cover assignment, so the assign step is
			// skipped here.
			if(unAcknowledgedPurchaseItems.contains(purchase) || unregisteredPurchases.contains(purchase)) {
				acknowledgeAndRegisterPurchase(purchase, registeredPurchases, assignedPurchases, storedUserId);
				continue;
			}

			// If the user is not signed in, there's no point handling anything as unassigned
			if(!TextUtils.isEmpty(storedUserId) && unassignedPurchases.contains(purchase)) {
				assignPurchase(purchase, assignedPurchases);
			} else if(unassignedPurchases.contains(purchase)) {
				initPurchasesHelper.addFailedAssignedPurchase(purchase);
			}
		}
	}

	void registerRecentPurchase(final Purchase purchase) {
		// The stored user, not the connector's current user. It may be "" if no user is recorded.
		final String userId = preferences.getStoredUserId();

		final String sku = purchase.getSku();
		final String purchaseToken = purchase.getPurchaseToken();
		final String originalJson = purchase.getOriginalJson();
		final String signature = purchase.getSignature();
		final String orderId = purchase.getOrderId();
		C1Logger.verbose("[registerRecentPurchase] registering: " + sku);

		registerPurchase(null, originalJson, signature, sku, userId, new WebServiceCallback<C1ConnectorPurchaseResponse>() {
			@Override
			public void onSuccess(final ApiResponseStatus status, final C1ConnectorPurchaseResponse data) {
				// Update registered purchases
				C1Logger.verbose("[registerRecentPurchase] registered: " + sku);
				Set<PurchaseIdentity> registeredPurchases = preferences.loadPurchaseIdentitySet("registered_purchases");
				// Built from the captured fields, so it equals new PurchaseIdentity(purchase) only
				// if that constructor uses the same values.
				PurchaseIdentity purchaseId = new PurchaseIdentity(sku, purchaseToken, orderId);
				// Saved on any onSuccess status, unlike the init path, which requires OK.
				registeredPurchases.add(purchaseId);
				preferences.savePurchaseIdentitySet("registered_purchases", registeredPurchases);

				// Update assigned purchases if we're logged in
				if (!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(connector.getJSONWebToken())) {
					Set<PurchaseIdentity> purchases = preferences.loadPurchaseIdentitySet("assigned_purchases");
					purchases.add(purchaseId);
					preferences.savePurchaseIdentitySet("assigned_purchases", purchases);
				}

				PurchaseHandler handler = purchaseHandler;
				if (handler != null) {
					handler.onPurchaseSuccess();
				}
			}

			@Override
			public void onCancel() {
				// Failed to register purchase
				onPurchaseFailure();
			}

			@Override
			public void onFailure(final Exception error) {
				// Failed to register purchase
				onPurchaseFailure();
			}
		});
	}

	private boolean registerPurchase(String partnerId, String purchaseInfoJson, String purchaseInfoSignature, String productId, String enrollCategoryValue, WebServiceCallback<C1ConnectorPurchaseResponse> callback) {
		return registerPurchase(partnerId, purchaseInfoJson, purchaseInfoSignature, productId, enrollCategoryValue, null, callback);
	}

	/**
	 * enrollCategoryValue is accepted but not passed to the connector. The return value is false
	 * only when preferences fail synchronously.
	 */
	boolean registerPurchase(String partnerId, String purchaseInfoJson, String purchaseInfoSignature, String productId, String enrollCategoryValue, String alsoKnownAs, WebServiceCallback<C1ConnectorPurchaseResponse> callback) {
		try {
			connector.registerPurchase(partnerId, purchaseInfoJson, purchaseInfoSignature, productId, alsoKnownAs, callback);
			return true;
		} catch (final PreferencesException error) {
			C1Logger.error("Error registering purchase.", error);
			callback.onFailure(error);
			return false;
		}
	}

	/**
	 * Fire-and-forget variant. Cancel and failure results are discarded, and only the success
	 * status is logged.
	 */
	boolean registerPurchase(String partnerId, String purchaseInfoJson, String purchaseInfoSignature, String productId, String enrollCategoryValue, String alsoKnownAs) {
		try {
			connector.registerPurchase(partnerId, purchaseInfoJson, purchaseInfoSignature, productId, alsoKnownAs, new WebServiceCallback<C1ConnectorPurchaseResponse>() {
				@Override
				public void onSuccess(ApiResponseStatus status, C1ConnectorPurchaseResponse data) {
					C1Logger.verbose(status.name());
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onFailure(Exception error) {
				}
			});
			return true;
		} catch (final PreferencesException error) {
			C1Logger.error("Error registering purchase.", error);
			return false;
		}
	}
}

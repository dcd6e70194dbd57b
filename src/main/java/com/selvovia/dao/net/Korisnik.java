/*
 * Holds only the UUID that identifies the logged-in user.
 */
package com.selvovia.dao.net;

import java.util.UUID;

/**
 * Prijavljeni korisnik
 */
public class Korisnik {

	private UUID uuid;

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
}

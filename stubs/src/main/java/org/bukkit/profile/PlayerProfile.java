// Stand-in for Paper's API.
package org.bukkit.profile;

import java.util.UUID;

public record PlayerProfile(UUID uniqueId, String name) {
}

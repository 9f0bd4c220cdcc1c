// Stand-in for Paper's API.
package org.bukkit.attribute;

public enum Attribute {
    ATTACK_DAMAGE, ATTACK_SPEED
}

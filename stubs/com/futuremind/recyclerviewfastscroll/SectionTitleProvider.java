/*
 * Stand-in for recyclerviewfastscroll's SectionTitleProvider (no reachable registry serves it).
 */
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}

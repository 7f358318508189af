/*
 * Deployment environments that EnvConfig uses to choose a discovery-server table.
 */
package com.garmetro.carrera.sd;

public enum Env {
    Product,
    Preview,
    Test
}

#!/bin/sh
# Runs the DDMQ example (examples/ddmq/DDMQExample.java) from the project root: builds the project and starts the
# example; the Carrera broker is the in-process stand-in, so no host is needed.
set -e
cd "$(dirname "$0")/../.."
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/example-cp.txt
java --add-opens java.base/java.lang=ALL-UNNAMED -cp "target/classes:$(cat target/example-cp.txt)" \
    examples/ddmq/DDMQExample.java

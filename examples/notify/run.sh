#!/bin/sh
# Runs the notify example (examples/notify/NotifyExample.java) from the project root: builds the project and starts
# the example, which plays the DingTalk robots and the Feige service with the HTTP stand-in on port 18086, logging
# at INFO with the project's logback configuration.
set -e
cd "$(dirname "$0")/../.."
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/example-cp.txt
java --add-opens java.base/java.lang=ALL-UNNAMED -cp "target/classes:$(cat target/example-cp.txt)" \
    -Dlogback.configurationFile=src/main/resources/logback-spring.xml \
    -Dnotify.feige.url=http://127.0.0.1:18086 -Dnotify.dingding.hook=http://127.0.0.1:18086/robot/send \
    examples/notify/NotifyExample.java

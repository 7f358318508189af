#!/bin/sh
# Runs the disf Discovery example (examples/disf/DisfExample.java) from the project root: builds the project,
# copies the service's files to a scratch folder (the example edits a discovery table there), seeds the statsd
# server list at the path the metric client reads (when absent) and starts the example with the agent stand-in.
set -e
cd "$(dirname "$0")/../.."
list=/home/appuser/statsd-client/server-list.txt
[ -f $list ] || { mkdir -p $(dirname $list); echo 127.0.0.1:8125 > $list; }
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/example-cp.txt
app=$(mktemp -d)
cp -r examples/disf/app/. "$app"
java --add-opens java.base/java.lang=ALL-UNNAMED -cp "target/classes:$(cat target/example-cp.txt)" \
    -DAPPPATH="$app" -DFORCE_DISCOVERY_CONSUMER_UP_URL=http://127.0.0.1:18085/disf/service/up \
    examples/disf/DisfExample.java
rm -rf "$app"

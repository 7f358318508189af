#!/bin/sh
# Runs the apollo SDK example (examples/apollo/ApolloExample.java) from the project root: starts the hosts
# (ZooKeeper and Redis seeded as Codis, the stand-in store linked where the SDK reads it), builds the project,
# starts the HTTP stand-in as the tag service on port 18080 (engine.xml) and runs the example.
set -e
cd "$(dirname "$0")/../.."
./run.sh hosts
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/example-cp.txt
cp="target/classes:$(cat target/example-cp.txt)"
java -Dsun.net.httpserver.nodelay=true -cp "$cp" stubs.HttpStandIn 18080 stubs/http &
standin=$!
trap 'kill $standin' EXIT
java --add-opens java.base/java.lang=ALL-UNNAMED -cp "examples/apollo:$cp" examples/apollo/ApolloExample.java

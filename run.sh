#!/usr/bin/env bash
# One entry point for testing and starting the programs with the hosts they need (examples: examples/*/run.sh).
#   ./run.sh test               install and start the hosts, build, run all tests
#   ./run.sh demo               start the demo program (MariaDB)
#   ./run.sh monitor            start the monitor program (MariaDB, apollo store, Tableau and HTTP stand-ins)
set -euo pipefail
cd "$(dirname "$0")"
JAVA_OPENS="--add-opens java.base/java.lang=ALL-UNNAMED"

install_hosts() {
    local pkgs="mariadb-server zookeeperd redis-server chromium chromium-driver"
    if ! dpkg -s $pkgs >/dev/null 2>&1; then
        apt-get update -qq
        DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $pkgs </dev/null >/dev/null
    fi
}

start_mariadb() {
    service mariadb start >/dev/null
    mysql -uroot </dev/null <src/main/resources/db/dps_demo.sql
    mysql -uroot </dev/null <src/main/resources/db/dps_monitor.sql
}


start_hosts() {
    install_hosts
    start_mariadb
    service zookeeper start >/dev/null
    service redis-server start >/dev/null 2>&1
    sh stubs/apollo-seed.sh
}

build() {
    mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
}

run_java() {
    java $JAVA_OPENS -cp "target/classes:$(cat target/cp.txt)" "$@"
}

case "${1:-}" in
    hosts) start_hosts ;;
    test) start_hosts; mvn -B test ;;
    demo) start_hosts; build; run_java com.didichuxing.dps.demo.Application ;;
    monitor) start_hosts; build
        run_java stubs.HttpStandIn 18080 stubs/http &
        run_java stubs.TableauStandIn 18081 robot secret &
        trap 'kill $(jobs -p)' EXIT
        run_java com.didichuxing.dps.monitor.Application ;;
    *) sed -n '2,5p' "$0"; exit 2 ;;
esac

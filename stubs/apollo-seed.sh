#!/bin/sh
# Lays the hosts the apollo SDK (008-015) reads, on this machine. Run from the project root after
# ZooKeeper (zookeeperd) and Redis (redis-server) are started:
#  - the stand-in apollo store folder, linked where Apollo.autoInit reads it (SystemHelper.getFileStorePathByOS)
#  - the statsd server list (ProtocolFactory's default file) pointing at localhost
#  - Codis: the proxy node in ZooKeeper (ks.proxy-node-path in examples/apollo/engine.xml) and the
#    Redis sets of the KS user groups, one set per bucket as UnmodifiableBucketGroup names them
set -e
STORE=/home/weltetor/ep/as/store
ZK=${ZK:-127.0.0.1:2181}
PROXY_DIR=/zk/codis/db_apollo/proxy

mkdir -p "$(dirname $STORE)" /home/appuser/statsd-client
[ -e "$STORE" ] && [ ! -L "$STORE" ] || ln -sfn "$(pwd)/stubs/apollo-store" "$STORE"
echo "127.0.0.1:8125" > /home/appuser/statsd-client/server-list.txt

# wait for both hosts to answer (they may just have been started)
for i in $(seq 30); do
    /usr/share/zookeeper/bin/zkCli.sh -server "$ZK" ls / >/dev/null 2>&1 && redis-cli ping >/dev/null 2>&1 && break
    sleep 1
done
for node in /zk /zk/codis /zk/codis/db_apollo $PROXY_DIR; do
    /usr/share/zookeeper/bin/zkCli.sh -server "$ZK" create $node >/dev/null 2>&1 || true
done
/usr/share/zookeeper/bin/zkCli.sh -server "$ZK" delete $PROXY_DIR/proxy-local >/dev/null 2>&1 || true
/usr/share/zookeeper/bin/zkCli.sh -server "$ZK" create $PROXY_DIR/proxy-local \
    '{"addr":"127.0.0.1:6379","state":"online"}' >/dev/null 2>&1

# group id, then its members (user ids); the set key is <group>_<bucket>, bucket = sha1("apollo-ks" + id) mod 1024
seed_group() {
    group=$1; shift
    for id in "$@"; do
        hex=$(printf 'apollo-ks%s' "$id" | sha1sum | cut -c38-40)
        redis-cli SADD "$(printf '%s_%04d' "$group" $((0x$hex & 1023)))" "$id" >/dev/null
    done
}
seed_group ks_vip_users 1001 1003

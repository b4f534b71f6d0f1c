#!/usr/bin/env bash
# Start of Client against stand-ins, as this machine has no real server: builds, makes the stand-in
# certificates, puts the client's key where Client looks for it, serves the stand-in server of stubs/
# on 127.0.0.1:10002 and runs Client with mtls.example pointed at this machine and the stand-in CA as
# the JVM's default trust.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests package >&2
certs=target/test-classes/certs
base=/home/user/.iron/mtls.example/certs/user@mtls.example
mkdir -p "$base"
cp "$certs/client/keystore.p12" "$base/user@mtls.example.p12"
{ cat "$certs/client/password.txt"; echo; } > "$base/user@mtls.example.pass"
echo "127.0.0.1 mtls.example" > target/hosts
java stubs/StubServer.java "$certs/server" 10002 > /dev/null &
server=$!
trap 'kill "$server"' EXIT
until (: < /dev/tcp/127.0.0.1/10002) 2> /dev/null; do
    kill -0 "$server"
    sleep 0.2
done
java -Djdk.net.hosts.file=target/hosts -Djavax.net.ssl.trustStore="$certs/client/truststore.p12" \
    -Djavax.net.ssl.trustStorePassword="$(cat "$certs/client/password.txt")" \
    -cp target/classes net.dratenix.mtls.Client

#!/usr/bin/env bash
# Stand-in certificate authority, for tests and the start of Client only: makes, in the folder given,
# a CA and, signed by it, a server key for mtls.example, localhost and 127.0.0.1 and a client key for
# user@mtls.example. Each side gets password.txt, keystore.p12 (its key and chain) and
# truststore.p12 (the CA), all PKCS12 under one fresh password.
set -euo pipefail
dir=$1
pw=$(od -An -N12 -tx1 /dev/urandom | tr -d ' \n')
k() { keytool -noprompt -storetype pkcs12 -storepass "$pw" -keyalg EC -validity 3650 "$@"; }
rm -rf "$dir"
mkdir -p "$dir/server" "$dir/client"
k -genkeypair -keystore "$dir/ca.p12" -alias ca -dname CN=stand-in-ca -ext bc:c
keytool -exportcert -rfc -keystore "$dir/ca.p12" -storepass "$pw" -alias ca -file "$dir/ca.pem"
sign() {
    local side=$1 dname=$2 san=$3
    printf %s "$pw" > "$dir/$side/password.txt"
    keytool -importcert -noprompt -keystore "$dir/$side/truststore.p12" -storepass "$pw" -alias ca -file "$dir/ca.pem"
    k -genkeypair -keystore "$dir/$side/keystore.p12" -alias "$side" -dname "$dname"
    keytool -certreq -keystore "$dir/$side/keystore.p12" -storepass "$pw" -alias "$side" |
        keytool -gencert -rfc -keystore "$dir/ca.p12" -storepass "$pw" -alias ca -validity 3650 -ext "$san" > "$dir/$side.pem"
    cat "$dir/ca.pem" "$dir/$side.pem" |
        keytool -importcert -noprompt -keystore "$dir/$side/keystore.p12" -storepass "$pw" -alias "$side"
}
sign server CN=mtls.example san=dns:mtls.example,dns:localhost,ip:127.0.0.1
sign client CN=user@mtls.example eku=clientAuth

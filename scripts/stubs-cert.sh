#!/usr/bin/env bash
# Makes target/stubs.p12, the stand-in server's key and self-signed certificate for every name in
# stubs/hosts, when missing or older than stubs/hosts. The test JVM trusts it (surefire's argLine).
# Arguments: the keytool to run, the store password.
set -euo pipefail
cd "$(dirname "$0")/.."
store=target/stubs.p12
[ "$store" -nt stubs/hosts ] && exit 0
san=$(awk 'NF >= 2 { printf "%sdns:%s", (n++ ? "," : ""), $2 }' stubs/hosts)
mkdir -p target
rm -f "$store"
"$1" -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias stubs -dname CN=stubs \
    -storetype PKCS12 -keystore "$store" -storepass "$2" -ext "SAN=$san"

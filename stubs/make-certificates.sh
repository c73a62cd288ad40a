#!/usr/bin/env bash
# Test certificates, made with the JDK's keytool (the tax authority issues the real ones):
#   ca.p12        the test CA, named as the one SigningHelper accepts for staging, and another CA
#   taxpayer.p12  one key, issued by the test CA for tax number 12345679, valid for five years
#   issued.p12    several keys under the aliases expired, not-yet-valid and other-ca (issued by the other CA)
#   server.p12    the TLS key of the fiscal-service stand-in, issued by the test CA for the service's hostnames, and
#                 the test CA that it trusts; untrusted.p12 the same, self-signed; other-host.p12 for another name
#   truststore.p12 the test CA, the JVM trust store of the library's TLS client (javax.net.ssl.trustStore)
# All stores have the password "test1234".
set -Eeuo pipefail
out=${1:-target/certs}
rm -rf "$out"
mkdir -p "$out"
cd "$out"
# keytool's chatter goes to a log, shown only when a step fails
exec 3>&2 >keytool.log 2>&1
trap 'cat keytool.log >&3' ERR
kt() { keytool -noprompt -storetype PKCS12 -storepass test1234 -keypass test1234 -keyalg RSA -keysize 2048 "$@"; }
ktn() { keytool -noprompt -storetype PKCS12 -storepass test1234 "$@"; }
subject() { echo "CN=Testni zavezanec $1, OU=$2, OU=DavPotRacTEST, O=state-institutions, C=SI"; }

kt -genkeypair -keystore ca.p12 -alias ca -dname "CN=Tax CA Test, O=state-institutions, C=SI" -validity 3650 -ext bc:c
kt -genkeypair -keystore ca.p12 -alias other -dname "CN=Other CA, O=Example, C=SI" -validity 3650 -ext bc:c
for ca in ca other; do
    ktn -exportcert -keystore ca.p12 -alias $ca -file $ca.crt
    ktn -importcert -keystore issued.p12 -alias $ca -file $ca.crt
done

# issue ALIAS TAX_NUMBER CA [gencert options]: a key in issued.p12 with a certificate that CA signs
issue() {
    kt -genkeypair -keystore issued.p12 -alias "$1" -dname "$(subject "$1" "$2")"
    ktn -certreq -keystore issued.p12 -alias "$1" -file "$1.csr"
    ktn -gencert -keystore ca.p12 -alias "$3" -infile "$1.csr" -outfile "$1.crt" "${@:4}"
    ktn -importcert -keystore issued.p12 -alias "$1" -file "$1.crt"
}
issue taxpayer 12345679 ca -validity 1826
issue expired 12345679 ca -startdate -2y -validity 365
issue not-yet-valid 12345679 ca -startdate +1y -validity 365
issue other-ca 12345679 other -validity 1826
ktn -importkeystore -srckeystore issued.p12 -srcstorepass test1234 -srcalias taxpayer \
    -destkeystore taxpayer.p12 -deststoretype PKCS12 -deststorepass test1234
ktn -delete -keystore issued.p12 -alias taxpayer

# server STORE NAMES [CA]: the stand-in's TLS key for the comma-separated host NAMES, issued by CA or else self-signed
server() {
    local san="san=dns:${2//,/,dns:}"
    kt -genkeypair -keystore "$1" -alias server -dname "CN=${2%%,*}" -validity 1826 -ext "$san"
    ktn -importcert -keystore "$1" -alias ca -file ca.crt
    if [ -n "${3:-}" ]; then
        ktn -certreq -keystore "$1" -alias server -file server.csr
        ktn -gencert -keystore ca.p12 -alias "$3" -infile server.csr -outfile server.crt -validity 1826 -ext "$san"
        ktn -importcert -keystore "$1" -alias server -file server.crt
    fi
}
hosts=blagajne-test.fu.gov.si,blagajne.fu.gov.si,fiscal-proxy.example,blagajne.fu.sigov.si
server server.p12 $hosts ca
server untrusted.p12 $hosts
server other-host.p12 other.example ca
ktn -importcert -keystore truststore.p12 -alias ca -file ca.crt
rm -f ./*.csr ./*.crt

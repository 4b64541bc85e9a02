#!/bin/sh
# Starts the stub server (stubserver.StubServer) on 127.0.0.1:80 from the project root; needs root.
# Builds the class path and the classes first when they are missing or older than the sources.
cd "$(dirname "$0")/.." || exit 1
[ -s target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt || exit 1
if [ ! -f target/classes/stubserver/StubServer.class ] \
		|| [ -n "$(find stubs/src/stubserver -newer target/classes/stubserver/StubServer.class)" ]; then
	# the whole app, or (while it does not compile) the server alone
	mvn -q compile || { mkdir -p target/classes \
		&& javac -encoding UTF-8 -d target/classes -cp "$(cat target/cp.txt)" stubs/src/stubserver/*.java; } || exit 1
fi
exec java -Dfile.encoding=UTF-8 -Djdk.net.hosts.file=stubs/hosts -cp "target/classes:$(cat target/cp.txt)" stubserver.StubServer

#!/bin/bash
# Builds Flashout, assembles an Eclipse 4.34 IDE under target/ and installs the plug-in in it.
#   ./eclipse.sh [workspace]   starts the IDE (workspace target/workspace by default)
#   ./eclipse.sh test          runs the tests inside the workbench
set -e
cd "$(dirname "$0")"
T=$PWD/target
E=$T/eclipse
mvn -q -B package dependency:copy-dependencies -DoutputDirectory=$E

# org.apache.batik.css: Central's batik jars joined into one bundle
B=$T/batik
rm -rf $B && mkdir -p $B
for j in batik-constants batik-css batik-i18n batik-shared-resources batik-util xmlgraphics-commons commons-logging xml-apis-ext; do
	(cd $B && jar xf $E/$j-[0-9]*.jar)
done
rm -rf $B/META-INF
{
	echo "Bundle-ManifestVersion: 2"
	echo "Bundle-SymbolicName: org.apache.batik.css"
	echo "Bundle-Version: 1.17.0"
	echo "Export-Package: org.w3c.css.sac;version=1.3.0,"
	echo " org.w3c.css.sac.helpers;version=1.3.0"
	(cd $B && find . -name '*.class' | sed 's|^\./||; s|/[^/]*$||' | sort -u | tr / . | grep -v '^org\.w3c\.css\.sac' | sed 's/^/ ,/')
} > $T/batik.mf
jar cfm $T/org.apache.batik.css.jar $T/batik.mf -C $B .

L=reference:file:$T/org.apache.batik.css.jar,reference:file:$T/com.telvidor.flashout-1.0.0.jar
for j in $E/*.jar; do
	case ${j##*/} in
		org.eclipse.osgi-*|animal-sniffer*|batik-*|xmlgraphics-commons*|commons-logging*|xml-apis-ext*|jdom*|junit*|hamcrest*) continue;;
		org.apache.felix.scr-*|org.eclipse.equinox.common-*) L=$L,reference:file:$j@2:start;;
		org.eclipse.core.runtime-*|org.eclipse.equinox.event-*) L=$L,reference:file:$j@start;;
		*) L=$L,reference:file:$j;;
	esac
done

W=${1:-$T/workspace}
if [ "$1" = test ]; then
	W=$T/test-workspace
	rm -rf $W
	L=$L,reference:file:$T/test-classes
fi
C=$T/configuration
rm -rf $C && mkdir -p $C
cat > $C/config.ini <<END
osgi.bundles=$L
osgi.bundles.defaultStartLevel=4
osgi.parentClassloader=app
org.osgi.framework.bootdelegation=org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*
END
X=
[ -z "$DISPLAY" ] && X="xvfb-run -a"
exec $X java -cp $(ls $E/org.eclipse.osgi-*.jar $E/junit-*.jar $E/hamcrest-*.jar | tr '\n' :) org.eclipse.core.runtime.adaptor.EclipseStarter \
	-configuration $C -data "$W" -application org.eclipse.ui.ide.workbench -consoleLog -noSplash

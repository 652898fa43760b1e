/*
 * Run by gmavenplus in the initialize phase, before anything compiles. Maven puts no AAR on a class
 * path, so each resolved AAR is unpacked and its artifact pointed at the classes.jar inside, as a
 * jar. Then aapt2 compiles the app's res/ and every AAR's res/, links them against the framework's
 * resources into target/app.ap_, and writes the R classes of the app and of each library. Last,
 * com/android/tools/test_config.properties tells Robolectric where the manifest and resources are.
 */
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def flatRoot = new File(target, 'aapt2')
def genDir = new File(target, 'generated-sources/r')
def resourceApk = new File(target, 'app.ap_')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def appRes = new File(project.basedir, 'src/main/res')
def jarHandler = project.artifacts.find { it.file?.name?.endsWith('.jar') }.artifactHandler

def run = { List<String> command ->
    def process = command.execute()
    def output = new StringBuffer()
    process.waitForProcessOutput(output, output)
    if (process.exitValue() != 0) throw new IllegalStateException("${command.join(' ')}\n${output}")
}

def unzip = { File archive, File into ->
    new ZipFile(archive).withCloseable { zip ->
        zip.entries().findAll { !it.directory }.each { entry ->
            def out = new File(into, entry.name)
            out.parentFile.mkdirs()
            out.withOutputStream { stream -> stream << zip.getInputStream(entry) }
        }
    }
}

flatRoot.mkdirs()
def libraryFlats = []
def libraryPackages = []
project.artifacts.findAll { it.file?.name?.endsWith('.aar') }.each { artifact ->
    def dir = new File(aarRoot, "${artifact.groupId}-${artifact.artifactId}-${artifact.version}")
    def res = new File(dir, 'res')
    if (!dir.exists()) {
        unzip(artifact.file, dir)
        // The framework that aapt2 links against (API 29) has no android:lStar; the library's own
        // lStar attr stands in for it.
        if (res.directory) res.eachFileRecurse { file ->
            if (file.name.endsWith('.xml') && file.text.contains('android:lStar')) {
                file.text = file.text.replace('<attr name="android:lStar"/>', '')
                    .replace('android:lStar', 'lStar')
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        artifact.file = classes
        artifact.artifactHandler = jarHandler
    }
    libraryPackages << new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    if (res.directory && res.list().length > 0) {
        def flat = new File(flatRoot, dir.name + '.zip')
        if (!flat.exists()) run(['aapt2', 'compile', '--dir', res.path, '-o', flat.path])
        libraryFlats << flat
    }
}

def appFlat = new File(flatRoot, 'app.zip')
run(['aapt2', 'compile', '--dir', appRes.path, '-o', appFlat.path])
genDir.deleteDir()
genDir.mkdirs()
project.addCompileSourceRoot(genDir.path)
def link = ['aapt2', 'link', '-I', project.properties['android.framework.res'],
            '--manifest', manifest.path, '--auto-add-overlay', '--java', genDir.path,
            '-o', resourceApk.path, '--extra-packages', libraryPackages.unique().join(':')]
libraryFlats.each { link += ['-R', it.path] }
run(link + [appFlat.path])

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.absolutePath}
android_merged_resources=${appRes.absolutePath}
android_merged_assets=${new File(project.basedir, 'src/main/assets').absolutePath}
android_resource_apk=${resourceApk.absolutePath}
android_custom_package=com.example
"""
